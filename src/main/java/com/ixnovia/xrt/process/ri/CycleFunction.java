/*
 * Jaxen function that takes a relative level as its first argument and returns, as a Double, the
 * cycle index that the current XRT context reports for that level. The context is read from the
 * variable bound under XRTContext.NS with the local name XRTContext.LOCAL_NAME. A missing argument
 * or an unbound context variable raises FunctionCallException.
 */
package com.ixnovia.xrt.process.ri;

import com.ixnovia.xrt.process.XRTContext;

import java.util.List;

import org.jaxen.Context;
import org.jaxen.Function;
import org.jaxen.FunctionCallException;
import org.jaxen.UnresolvableException;
import org.jaxen.function.NumberFunction;

public class CycleFunction implements Function {
    public Object call(Context context, List list) throws FunctionCallException {
        if (list.size() == 0) throw new FunctionCallException("Cycle: relative level specification expected.");
        Number value = NumberFunction.evaluate(list.get(0), context.getNavigator());
        // The XPath number is truncated toward zero: for example, 1.9 becomes level 1 and -1.5
        // becomes -1.
        int level = value.intValue();
        try {
            XRTContext xrtCtx = (XRTContext)context.getVariableValue(XRTContext.NS, "xrt", XRTContext.LOCAL_NAME);
            // XPath numbers are doubles, so the int index is boxed as a Double.
            return new Double(xrtCtx.getCycleIndex(level));
        } catch (UnresolvableException e) {
            throw new FunctionCallException(e);
        }
    }
}
