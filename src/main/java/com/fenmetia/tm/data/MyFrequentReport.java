/*
 * Groups a source string with seven report objects so they can be passed around as one value;
 * every field has a plain getter and setter and nothing else runs here.
 */
package com.fenmetia.tm.data;

/**
 * The MyFrequentReport Class.
 * 
 */
public class MyFrequentReport
{
	/**
	 * Kept exactly as given; no default, trimming or check is applied.
	 */
	private String              src;
	/**
	 * Each report reference starts null and changes only through its setter, which stores the
	 * argument without checks, so callers must handle any report that was never set.
	 */
	private FreqReport          freqReport;
	private CustomizedReport    customizedReport;
	private TaskReportBrief     taskReportBrief;
	private MarsReport          marsReport;
	private ResourceReport      resourceReport;
	private SharedReport        sharedReport;

	public String getSrc()
	{
		return src;
	}

	public void setSrc(String src)
	{
		this.src = src;
	}

	public FreqReport getFreqReport()
	{
		return freqReport;
	}

	public void setFreqReport(FreqReport freqReport)
	{
		this.freqReport = freqReport;
	}

	public CustomizedReport getCustomizedReport()
	{
		return customizedReport;
	}

	public void setCustomizedReport(CustomizedReport customizedReport)
	{
		this.customizedReport = customizedReport;
	}

	public TaskReportBrief getTaskReportBrief()
	{
		return taskReportBrief;
	}

	public void setTaskReportBrief(TaskReportBrief taskReportBrief)
	{
		this.taskReportBrief = taskReportBrief;
	}

	public MarsReport getMarsReport()
	{
		return marsReport;
	}

	public void setMarsReport(MarsReport marsReport)
	{
		this.marsReport = marsReport;
	}

	public ResourceReport getResourceReport()
	{
		return resourceReport;
	}

	public void setResourceReport(ResourceReport resourceReport)
	{
		this.resourceReport = resourceReport;
	}

	public SharedReport getSharedReport()
	{
		return sharedReport;
	}

	public void setSharedReport(SharedReport sharedReport)
	{
		this.sharedReport = sharedReport;
	}
}
