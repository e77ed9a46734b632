/*
 * Abstract base that keeps the handler given to its constructor in _master. @Configurable asks
 * Spring to inject marsReportAux by type, even into instances built with new.
 */
package com.fenmetia.tm.data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

@Configurable(autowire=Autowire.BY_TYPE)
public abstract class MarsReportResult {

	private static Logger _cat =
		LoggerFactory.getLogger(MarsReportResult.class);

	protected MarsReportHandler _master;
	@Autowired
	protected MarsReportAux marsReportAux;

	protected MarsReportResult(MarsReportHandler master) {    
		_master = master;        
	}
}
