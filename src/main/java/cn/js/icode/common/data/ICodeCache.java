/*
 * All caches come from one Ehcache manager, initialised when the class loads; each cache maps
 * String keys to any object held on the heap.
 */
package cn.js.icode.common.data;

import java.time.Duration;

import org.ehcache.Cache;
import org.ehcache.CacheManager;
import org.ehcache.config.builders.CacheConfigurationBuilder;
import org.ehcache.config.builders.CacheManagerBuilder;
import org.ehcache.config.builders.ExpiryPolicyBuilder;
import org.ehcache.config.builders.ResourcePoolsBuilder;

/**
 * 本地缓存，由同一个Ehcache缓存管理器创建
 * 
 */
public final class ICodeCache {
	private static final CacheManager cacheManager = CacheManagerBuilder.newCacheManagerBuilder().build(true);

	/**
	 * 创建缓存
	 * @param name 缓存名称
	 * @param seconds 缓存项的存活时间，单位：秒
	 * @return 缓存
	 */
	public static Cache<String, Object> createCache(String name, int seconds) {
		// Each cache holds at most 10000 entries, and each entry expires the given number of
		// seconds after it was last put; Ehcache rejects a second cache with a name already in
		// use.
		return cacheManager.createCache(name, CacheConfigurationBuilder
				.newCacheConfigurationBuilder(String.class, Object.class, ResourcePoolsBuilder.heap(10000))
				.withExpiry(ExpiryPolicyBuilder.timeToLiveExpiration(Duration.ofSeconds(seconds))));
	}
}
