/*
 * Runs ParameterService, AuditTaskService and AuditService against a console server started on a
 * free port before each test and stopped after it. The tests cover the parameter cache, a two-step
 * audit flow with its return codes, and the fallback values when the console cannot be reached.
 */
package cn.js.icode.config.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.js.icode.config.data.AuditTask;

import java.io.IOException;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import console.ConsoleServer;

/**
 * 审核任务、审核与配置参数服务访问console微服务的替身(stubs/console)
 */
public class ConsoleServicesTest {
	/**
	 * Auditors of the first and second steps of the leave flow.
	 */
	private static final Long FIRST = 101L, SECOND = 102L;

	private ConsoleServer console;

	@Before
	public void startConsole() throws IOException {
		console = new ConsoleServer(0);
		// No trailing slash here; CommonMPI.getConsoleRoot adds it.
		System.setProperty("console.root", "http://127.0.0.1:" + console.getPort());
	}

	@After
	public void stopConsole() {
		console.stop();
		System.clearProperty("console.root");
	}

	@Test
	public void parameterIsReadThenServedFromTheCache() {
		assertEquals("iCode", ParameterService.getParameter("system", "siteName").getParameterValue());
		assertNull(ParameterService.getParameter("system", "noSuchName"));
		assertNull(ParameterService.getParameter("system", " "));
		console.stop();
		// Still answered after console.stop(), so the earlier result was cached; pageSize, never
		// read before, comes back null.
		assertEquals("iCode", ParameterService.getParameter("system", "siteName").getParameterValue());
		assertNull(ParameterService.getParameter("system", "pageSize"));
	}

	@Test
	public void twoStepAuditFlow() {
		assertEquals(1, AuditTaskService.createTasks(7L, "leave", 1001));
		// A business code with no configured flow creates no task.
		assertEquals(0, AuditTaskService.createTasks(7L, "noFlow", 1001));
		List<AuditTask> pending = AuditTaskService.getMyAuditTaskList(FIRST, "leave", false, null, null);
		assertEquals(1, pending.size());
		assertEquals("1001", pending.get(0).getBizNo());
		assertEquals(1, AuditTaskService.getMyAuditTaskCount(FIRST, "leave", false));
		// doAudit answers 0 when the auditor has no pending task for the bill, as SECOND has none
		// before step 1 passes.
		assertEquals(0, AuditService.doAudit(SECOND, "leave", 1001, true, "还没轮到"));

		// A pass that opens the next step returns 1, and the bill moves from FIRST's pending list
		// to SECOND's.
		assertEquals(1, AuditService.doAudit(FIRST, "leave", 1001, true, "同意"));
		assertEquals(0, AuditTaskService.getMyAuditTaskCount(FIRST, "leave", false));
		assertEquals(1, AuditTaskService.getMyAuditTaskList(SECOND, "leave", false, 1, 10).size());
		// A rejection returns 3 and leaves no pending task.
		assertEquals(3, AuditService.doAudit(SECOND, "leave", 1001, false, "不同意"));
		assertEquals(0, AuditTaskService.getMyAuditTaskCount(SECOND, "leave", false));

		assertEquals("同意", AuditTaskService.getMyAuditTaskList(FIRST, "leave", true, null, null).get(0).getComment());
		assertEquals(Boolean.FALSE, AuditTaskService.getMyAuditTaskList(SECOND, "leave", true, null, null).get(0).getPassFlag());
		// The bill's tasks come ordered by step, with auditor, outcome and audit time filled in.
		List<AuditTask> bill = AuditTaskService.getBillAuditTaskList("leave", 1001);
		assertEquals(2, bill.size());
		assertEquals(Integer.valueOf(2), bill.get(1).getStep());
		assertEquals(SECOND, bill.get(1).getAuditUserId());
		assertEquals(Boolean.TRUE, bill.get(0).getPassFlag());
		assertNotNull(bill.get(1).getAuditTime());
		String html = AuditTaskService.getBillAuditTaskHtml("leave", 1001);
		assertTrue(html.contains("同意") && html.contains("不同意"));

		AuditTaskService.createTasks(7L, "leave", 1002);
		assertEquals(1, AuditService.doAudit(FIRST, "leave", 1002, true, null));
		// Passing the last step returns 2.
		assertEquals(2, AuditService.doAudit(SECOND, "leave", 1002, true, null));
	}

	@Test
	public void unreachableConsoleGivesFallbacks() {
		console.stop();
		// With the console down, doAudit returns 5 and every query falls back to zero, an empty
		// list or an empty string.
		assertEquals(5, AuditService.doAudit(FIRST, "leave", 1001, true, "同意"));
		assertEquals(0, AuditTaskService.createTasks(7L, "leave", 1001));
		assertEquals(0, AuditTaskService.getMyAuditTaskCount(FIRST, "leave", false));
		assertTrue(AuditTaskService.getMyAuditTaskList(FIRST, "leave", false, null, null).isEmpty());
		assertTrue(AuditTaskService.getBillAuditTaskList("leave", 1001).isEmpty());
		assertEquals("", AuditTaskService.getBillAuditTaskHtml("leave", 1001));
	}
}
