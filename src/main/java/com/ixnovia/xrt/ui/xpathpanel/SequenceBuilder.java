package com.ixnovia.xrt.ui.xpathpanel;

import com.wutka.dtd.DTD;
import com.wutka.dtd.DTDSequence;

public class SequenceBuilder extends ContainerBuilder
{
	/**
	 * The DTD and sequence are passed to ContainerBuilder, which exposes the sequence as
	 * container.
	 */
	public SequenceBuilder(final DTD dtd, final DTDSequence sequence, final NodeTransformer factory)
	{
		super(dtd, sequence, factory);
	}

	/**
	 * Creates a plain text object that represents this DTDSequence model context: "sequence "
	 * followed by the textual form of its cardinality.
	 * @return string with information about this DTDSequence item
	 */
	@Override
	protected Object createDefaultModelObject()
	{
		// The container field is cast-free here, so cardinal comes from the field type
		// ContainerBuilder declares.
		return "sequence " + NodeBuilderFactory.getOutput(container.cardinal);
	}
}
