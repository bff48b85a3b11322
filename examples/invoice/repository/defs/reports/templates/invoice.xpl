<library>
	<entry key="number">/invoice/@number</entry>
	<entry key="customer">/invoice/customer/text()</entry>
	<entry key="item">/invoice/line[ri(0)]/@item</entry>
	<entry key="qty">/invoice/line[ri(0)]/@qty</entry>
</library>
