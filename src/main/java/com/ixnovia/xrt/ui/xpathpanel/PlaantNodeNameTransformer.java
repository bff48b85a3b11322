package com.ixnovia.xrt.ui.xpathpanel;

import com.wutka.dtd.DTD;
import com.wutka.dtd.DTDAny;
import com.wutka.dtd.DTDAttribute;
import com.wutka.dtd.DTDChoice;
import com.wutka.dtd.DTDElement;
import com.wutka.dtd.DTDEmpty;
import com.wutka.dtd.DTDMixed;
import com.wutka.dtd.DTDName;
import com.wutka.dtd.DTDPCData;
import com.wutka.dtd.DTDSequence;

public class PlaantNodeNameTransformer implements NodeNameTransformer
{
	public PlaantNodeNameTransformer()
	{
		super();
	}

	public String transformName(Object node)
	{
		// Branch order matches NodeBuilderFactoryImpl, so each model type gets the label of its
		// own builder.
		if (node instanceof DTD)
		{
			return "DTD";
		}
		else if (node instanceof DTDElement)
		{
			return filterElementName(((DTDElement)node).getName());
		}
		else if (node instanceof DTDAttribute)
		{
			DTDAttribute attr = (DTDAttribute)node;
			// When the attribute has no default value the label ends in "=null".
			return "@" + attr.getName() + "=" + attr.getDefaultValue();
		}
		else if (node instanceof DTDAny)
		{
			return "any " + NodeBuilderFactory.getOutput(((DTDAny)node).cardinal);
		}
		else if (node instanceof DTDEmpty)
		{
			// Unlike the "any " label, these labels have no space between the keyword and the
			// cardinality text.
			return "empty" + NodeBuilderFactory.getOutput(((DTDEmpty)node).cardinal);
		}
		else if (node instanceof DTDPCData)
		{
			return "pcdata" + NodeBuilderFactory.getOutput(((DTDPCData)node).cardinal);
		}
		else if (node instanceof DTDSequence)
		{
			return "sequence" + NodeBuilderFactory.getOutput(((DTDSequence)node).cardinal);
		}
		else if (node instanceof DTDChoice)
		{
			return "choice" + NodeBuilderFactory.getOutput(((DTDChoice)node).cardinal);
		}
		else if (node instanceof DTDMixed)
		{
			return "mixed" + NodeBuilderFactory.getOutput(((DTDMixed)node).cardinal);
		}
		else if (node instanceof DTDName)
		{
			return filterElementName(((DTDName)node).getValue()) + NodeBuilderFactory.getOutput(((DTDName)node).cardinal);
		}
		else
		{
			// A null node is not handled here and throws a NullPointerException.
			return node.toString();
		}
	}

	/**
	 * Replaces lenghty object name to include only the short abbreviation of the given element
	 * name. E.g the element "com.ixnovia.plaant.subscriber.Subscriber"
	 * name would be transformered to "Subscriber", while "subscriber" would be transformed to
	 * "subscriber" (no change). This method also strips a leading "field_", "refObject_" or
	 * "innObject_" prefix before shortening the name.
	 * @param name to be tranformed
	 * @return tranformed short name
	 */
	private String filterElementName(final String name)
	{
		String n = name;
		// At most one prefix is removed, because the checks are exclusive.
		if (n.startsWith("field_"))
		{
			n = n.substring("field_".length());
		}
		else if (n.startsWith("refObject_"))
		{
			n = n.substring("refObject_".length());
		}
		else if (n.startsWith("innObject_"))
		{
			n = n.substring("innObject_".length());
		}

		int pos = n.lastIndexOf('.');
		// A dot at index 0, or no dot at all, leaves the name whole; "a.b.C" becomes "C" and ".C"
		// stays ".C".
		if (pos > 0)
		{
			n = n.substring(pos + 1);
		}
		return n;
	}

}
