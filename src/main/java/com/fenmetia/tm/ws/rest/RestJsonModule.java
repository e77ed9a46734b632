package com.fenmetia.tm.ws.rest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fenmetia.tm.data.DailyReportContract;

/**
 * The Jackson module of the REST answers, which the JSON provider registers on its mapper as it finds it through
 * META-INF/services: a DailyReportContract is written without getContractBaseBean, the copy of itself that the
 * provider would otherwise write inside it again and again.
 */
public class RestJsonModule extends SimpleModule {

	public RestJsonModule() {
		setMixInAnnotation(DailyReportContract.class, ContractMixIn.class);
	}

	@JsonIgnoreProperties("contractBaseBean")
	private interface ContractMixIn {
	}
}
