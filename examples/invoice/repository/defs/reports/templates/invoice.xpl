<library>
	<entry key="number">/invoice/@number</entry>
	<entry key="customer">/invoice/customer/text()</entry>
	<entry key="item">/invoice/line/@item</entry>
	<entry key="qty">/invoice/line/@qty</entry>
</library>
