/*
 * Mutable bean for one step of an audit flow: the business and application it belongs to, who
 * applied, who must audit, and the outcome; every field is boxed, so absent values stay null.
 */
package cn.js.icode.config.data;

import java.util.Date;

/**
 * 业务审核任务
 * 
 */
public class AuditTask {
	private Long id;	//任务ID
	private String bizCode;	//业务代码
	private String bizNo;	//业务申请单号
	private Integer step;	//审核步骤，从1开始
	private Long applicantId;	//申请人ID
	private Long auditUserId;	//审核者用户ID
	/**
	 * Three states: null pending, TRUE passed, FALSE rejected; compare with equals, since unboxing
	 * null throws NullPointerException.
	 */
	private Boolean passFlag;	//审核是否通过，未审核时为null
	private String comment;	//审核评语
	private Date auditTime;	//审核时间

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getBizCode() {
		return bizCode;
	}

	public void setBizCode(String bizCode) {
		this.bizCode = bizCode;
	}

	public String getBizNo() {
		return bizNo;
	}

	public void setBizNo(String bizNo) {
		this.bizNo = bizNo;
	}

	public Integer getStep() {
		return step;
	}

	public void setStep(Integer step) {
		this.step = step;
	}

	public Long getApplicantId() {
		return applicantId;
	}

	public void setApplicantId(Long applicantId) {
		this.applicantId = applicantId;
	}

	public Long getAuditUserId() {
		return auditUserId;
	}

	public void setAuditUserId(Long auditUserId) {
		this.auditUserId = auditUserId;
	}

	public Boolean getPassFlag() {
		return passFlag;
	}

	public void setPassFlag(Boolean passFlag) {
		this.passFlag = passFlag;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Date getAuditTime() {
		// Returns the stored Date itself, so a caller that changes it changes this task.
		return auditTime;
	}

	public void setAuditTime(Date auditTime) {
		this.auditTime = auditTime;
	}
}
