package com.ixnovia.xrt.ui.xpathpanel;

import com.wutka.dtd.DTDPCData;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

public class PCDataBuilder implements NodeBuilder
{
	protected DTDPCData pcdata;

	protected NodeTransformer transformer;

	public PCDataBuilder(final DTDPCData pcdata, final NodeTransformer factory)
	{
		this.pcdata = pcdata;
		this.transformer = factory;
	}

	public MutableTreeNode buildNode() throws NodeBuilderException
	{
		try
		{
			MutableTreeNode node;
			// Without a transformer the node holds a plain descriptive string instead.
			if (transformer == null)
			{
				node = new DefaultMutableTreeNode(createDefaultModelObject());
			}
			else
			{
				node = new DefaultMutableTreeNode(transformer.transform(pcdata));
			}
			return node;
		}
		catch (Exception e)
		{
			throw new NodeBuilderException(e);
		}
	}

	/**
	 * Creates a plain text object that represents this DTDPCData model context: "pcdata "
	 * followed by the textual form of its cardinality.
	 * @return string with information about this DTDPCData item
	 */
	protected Object createDefaultModelObject()
	{
		return "pcdata " + NodeBuilderFactory.getOutput(pcdata.cardinal);
	}
}
