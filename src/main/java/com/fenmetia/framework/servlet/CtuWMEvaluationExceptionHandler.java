package com.fenmetia.framework.servlet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.webmacro.Broker;
import org.webmacro.Context;
import org.webmacro.PropertyException;
import org.webmacro.engine.DefaultEvaluationExceptionHandler;
import org.webmacro.engine.Variable;

public class CtuWMEvaluationExceptionHandler extends DefaultEvaluationExceptionHandler {

    private Logger _cat = LoggerFactory.getLogger(getClass());
    
    public CtuWMEvaluationExceptionHandler() {
    	super();
    	_cat.info("init CtuWMEvaluationExceptionHandler");
    }

    /**
     * Create a new <code>CtuWMEvaluationExceptionHandler</code> with the
     * given Broker.
     */
    public CtuWMEvaluationExceptionHandler(Broker b) {
    	super(b);
    	_cat.info("init CtuWMEvaluationExceptionHandler");
    }
    
    /**
     * Handle an exception caught during property evaluation and return an
     * appropriate replacement string. Null values expand to an empty string;
     * all other problems are handled by the default handler.
     */
    @Override
    public String expand(Variable variable, Context context, Exception problem)
        throws PropertyException {
        // NullValueException and its subclasses render as nothing. Other PropertyException types
        // keep the default handling, including any rethrow.
        if (problem instanceof PropertyException.NullValueException){
        	return "";
        } else {
        	return super.expand(variable, context, problem);
        }

    }
}
