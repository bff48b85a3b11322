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

/**
 * Default implementation that picks a node builder based on the type of the model object
 */
public class NodeBuilderFactoryImpl extends NodeBuilderFactory
{

	/**
	 * Package-private so that outside code obtains the factory through
	 * NodeBuilderFactory.getInstance.
	 */
	NodeBuilderFactoryImpl()
	{
		super();
	}

	/**
	 * Factory method for creating a tree node builder for the specified DTD item. No transformer
	 * is associated with the builder instance.
	 * @param nodeModel - reference to the Model Context from which the DTD Item being built is
	 * located, E.g for an Attribute, the DTD or the element it is defined inside is passed into
	 * this method.
	 * @param modelObj - DTD item from which new node is constructed, it must be one of the following
	 * <code>DTD</code>, <code>DTDAny</code>, <code>DTDAttribute</code>,
	 * <code>DTDChoice</code>, <code>DTDElement</code>, <code>DTDEmpty</code>,
	 * <code>DTDMixed</code>, <code>DTDName</code>,
	 * <code>DTDPCData</code>, <code>DTDSequence</code>.
	 * @return instance of node builder appropriate create a tree node from the specified model
	 * object.
	 * @throws BuilderNotFoundException is throw in the event that there is no node builder capable
	 * of building the model object.
	 */
	@Override
	public NodeBuilder newBuilder(final DTD nodeModel, final Object modelObj) throws BuilderNotFoundException
	{
		// A null transformer makes each builder fall back to its own default text for the node.
		return newBuilder(nodeModel, modelObj, null);
	}

	/**
	 * Factory method for creating a node builder for the specified model object (e.g. DTD,
	 * DTDElement, DTDAny, DTDName ...). The node builder has associated with it a transformer
	 * which it can utilize to construct the tree node's user object.
	 * @param nodeModel - reference where the tree node being build is defined. E.g for an
	 * Attribute, the DTD or the element it is defined inside is passed into this method.
	 * @param modelObj - content model from which new node is constructed.
	 * @param factory - transformer associated with the this node builder instance
	 * @return instance of node builder appropriate for tree node build this model object.
	 * @throws BuilderNotFoundException is throw in the event that there is no node builder capable
	 * of building the model object.
	 */
	@Override
	public NodeBuilder newBuilder(final DTD nodeModel, final Object modelObj, final NodeTransformer factory) throws BuilderNotFoundException
	{
		// Dispatch is by runtime type and the first match wins, so if a model class extends
		// another listed one, the subtype check must come earlier.
		if (modelObj instanceof DTD)
		{
			return new DTDBuilder((DTD)modelObj, factory);
		}
		else if (modelObj instanceof DTDElement)
		{
			// Element, sequence, choice, mixed and name builders get the enclosing DTD, presumably
			// to resolve child names; the others ignore nodeModel.
			return new ElementBuilder(nodeModel, (DTDElement)modelObj, factory);
		}
		else if (modelObj instanceof DTDAttribute)
		{
			return new AttributeBuilder((DTDAttribute)modelObj, factory);
		}
		else if (modelObj instanceof DTDAny)
		{
			return new AnyBuilder((DTDAny)modelObj, factory);
		}
		else if (modelObj instanceof DTDEmpty)
		{
			return new EmptyBuilder((DTDEmpty)modelObj, factory);
		}
		else if (modelObj instanceof DTDPCData)
		{
			return new PCDataBuilder((DTDPCData)modelObj, factory);
		}
		else if (modelObj instanceof DTDSequence)
		{
			return new SequenceBuilder(nodeModel, (DTDSequence)modelObj, factory);
		}
		else if (modelObj instanceof DTDChoice)
		{
			return new ChoiceBuilder(nodeModel, (DTDChoice)modelObj, factory);
		}
		else if (modelObj instanceof DTDMixed)
		{
			return new MixedBuilder(nodeModel, (DTDMixed)modelObj, factory);
		}
		else if (modelObj instanceof DTDName)
		{
			// A null modelObj matches no branch and ends up in the exception below.
			return new NameBuilder(nodeModel, (DTDName)modelObj, factory);
		}
		else
		{
			// no builder found that can handle this model
			throw new BuilderNotFoundException("No builder found for the model object [" + modelObj + "]");
		}
	}

}
