/*
 * A params element whose content is a DataObject; it has no children, and it visits its proxy in
 * place of itself when one is attached. Because the DataObject is transient, custom serialization
 * marshals it to UTF-8 bytes after the default fields and unmarshals it back on read. The setter
 * from getSetter replaces the data until it is released.
 */
package com.ixnovia.reports.apimodel.impl;

import com.ixnovia.marshalling.MarshallingException;
import com.ixnovia.marshalling.MarshallingUtils;
import com.ixnovia.marshalling.UnmarshallFactory;
import com.ixnovia.marshalling.objects.DataObject;
import com.ixnovia.reports.apimodel.Params;
import com.ixnovia.reports.apimodel.ParamsSetter;
import com.ixnovia.reports.apimodel.ReportsElement;
import com.ixnovia.reports.apimodel.ReportsModel;
import com.ixnovia.reports.apimodel.ReportsModelVisitor;
import com.ixnovia.reports.apimodel.ReportsModelVisitorException;
import com.ixnovia.reports.apimodel.Setter;
import com.ixnovia.reports.apimodel.SetterException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ParamsImpl extends ReportsElementImpl implements Params,
		Serializable {

	private transient DataObject data;

	// data is stored as a length-prefixed UTF-8 marshalled block
	private void readObject(ObjectInputStream ois)
			throws MarshallingException, ClassNotFoundException, IOException {

		ois.defaultReadObject();
		int length = ois.readInt();
		byte[] ba = new byte[length];
		int pos = 0;
		int rest = length;
		// A single read may return fewer bytes than asked, so it loops: for a length of 10,
		// reading 6 leaves rest 4 at pos 6, then reading 4 ends the loop.
		while (true) {
			int rd = ois.read(ba, pos, rest);
			rest = rest - rd;
			if (rest == 0) {
				break;
			}
			pos += rd;
		}
		ByteArrayInputStream bis = new ByteArrayInputStream(ba);
		this.data = (DataObject) UnmarshallFactory.newInstance().unmarshall(bis, "UTF-8");
	}

	private void writeObject(ObjectOutputStream oos) throws MarshallingException,
			IOException {
		oos.defaultWriteObject();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Marshalled into a byte array first so its length is known and can be written before the
		// bytes.
		MarshallingUtils.marshallToStream(this.data, bos, "UTF-8");
		final byte[] ba = bos.toByteArray();
		oos.writeInt(ba.length);
		oos.write(ba, 0, ba.length);
	}

	public ParamsImpl(ReportsModel model) {
		super(model);
	}

	public ParamsImpl(ReportsModel model, DataObject data) {
		super(model);
		this.data = data;
	}

	public DataObject getData() {
		return data;
	}

	@Override
	protected Setter createSetter() {
		return new ParamsSetterImpl();
	}

	public void accept(ReportsModelVisitor visitor, Object param)
			throws IllegalArgumentException, ReportsModelVisitorException {
		Params proxy = (Params) getProxyObject();
		if (proxy == null)
			visitor.visit(this, param);
		else
			visitor.visit(proxy, param);

	}

	/**
	 * Leaf element: hasChildren is false and acceptChildren visits nothing.
	 */
	public ReportsElement[] getChildren() {
		return new ReportsElement[0];
	}

	class ParamsSetterImpl extends ReportsElementSetterImpl implements
			ParamsSetter {

		ParamsSetterImpl() {
			super();
		}

		public void setData(DataObject data) throws SetterException {
			checkReleased();
			// Qualified with ParamsImpl.this to write the outer element's field.
			ParamsImpl.this.data = data;
		}

	}

}
