/*
 * Lets a user pick a node from a tree built out of a DTD, turns the chosen path into an XPath
 * expression, and inserts a field into a document opened through FieldInserter. Each constructor
 * builds the tree, then initPanel wires the listeners and layout and opens the document. Selecting
 * a node runs onGenerateXPath, which fills the XPath and Alias fields. The insert button reads
 * those fields back, compiles them with Jaxen and notifies every registered
 * XPathConstructionListener. Tree nodes carry DTDNodeWrapper user objects, whose repetitive flag
 * is shared by XPath generation, labels and icons.
 */
package com.ixnovia.xrt.ui.xpathpanel;

import com.ixnovia.reports.ui.design.FieldInserter;
import com.ixnovia.util.Log;
import com.wutka.dtd.DTD;
import com.wutka.dtd.DTDAny;
import com.wutka.dtd.DTDAttribute;
import com.wutka.dtd.DTDCardinal;
import com.wutka.dtd.DTDChoice;
import com.wutka.dtd.DTDElement;
import com.wutka.dtd.DTDEmpty;
import com.wutka.dtd.DTDItem;
import com.wutka.dtd.DTDMixed;
import com.wutka.dtd.DTDName;
import com.wutka.dtd.DTDPCData;
import com.wutka.dtd.DTDParser;
import com.wutka.dtd.DTDSequence;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jaxen.XPath;
import org.jaxen.dom4j.Dom4jXPath;

public class XPathPanel extends JPanel implements TreeWillExpandListener, TreeSelectionListener, NodeTransformer, XPathConstructionMediator {
    protected String docURI;
    protected DTD dtd;
    protected JTree tree;
    protected JTextField xpathField;
    protected JTextField aliasField;
    protected FieldInserter fieldInserter;
    protected NodeNameTransformer nnt;
    /**
     * LinkedHashSet keeps listeners in registration order for fireXPathConstructed and ignores a
     * listener added twice.
     */
    protected Set listeners = new LinkedHashSet();

    public XPathPanel(String docURI, DTD dtd, NodeNameTransformer nnt, XPathConstructionListener listener) throws InstantiationException, IllegalAccessException, ClassNotFoundException, NodeBuilderException, BuilderNotFoundException {
        this.dtd = dtd;
        this.nnt = nnt;
        this.docURI = docURI;
        // Builds from the whole DTD, passing it as both schema and start node. The panel passes
        // itself as the NodeTransformer, and the code below casts each node's user object to
        // DTDNodeWrapper.
        tree = new JTree(NodeBuilderFactory.getInstance().newBuilder(this.dtd, this.dtd, this).buildNode());
        // initPanel needs tree set, so the tree must be built first.
        initPanel();
        if (listener != null) addXPathConstructionListener(listener);
        // The final rootElement is set to null here, meaning no root element was chosen.
        rootElement = null;
    }

    public void addXPathConstructionListener(XPathConstructionListener l) {
        listeners.add(l);
    }

    public void removeListener(XPathConstructionListener l) {
        listeners.remove(l);
    }


    /**
     * Single selection keeps onGenerateXPath working on one path. The panel listens for expansion
     * so lazy element references can be bound before their children show.
     */
    private void initPanel() {
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.addTreeWillExpandListener(this);
        tree.addTreeSelectionListener(this);
        tree.setCellRenderer(new CellRenderer());
        JScrollPane scroll = new JScrollPane(tree);
        setLayout(new BorderLayout());
        add(scroll, BorderLayout.WEST);
        add(prepareButtons(), BorderLayout.EAST);
        add(prepareSouth(), BorderLayout.SOUTH);
        scroll.setPreferredSize(new Dimension(320, 320));
        // Opening the document here means the insert buttons only work if this call created
        // fieldInserter.
        openDocument();
    }

    protected final String rootElement;

    public XPathPanel(String docURI, DTD dtd, NodeNameTransformer nnt, String root, XPathConstructionListener listener) throws InstantiationException, IllegalAccessException, ClassNotFoundException, NodeBuilderException, BuilderNotFoundException {
        this.dtd = dtd;
        this.nnt = nnt;
        this.docURI = docURI;
        this.rootElement = root;
        // The root must name a declared element; otherwise the panel is not built and
        // NodeBuilderException is thrown.
        if (!this.dtd.elements.containsKey(root)) throw new NodeBuilderException("No element " + root + " found.");
        // Builds the tree from that single element instead of from the whole DTD.
        tree = new JTree(NodeBuilderFactory.getInstance().newBuilder(this.dtd, this.dtd.elements.get(root), this).buildNode());
        initPanel();
        if (listener != null) addXPathConstructionListener(listener);
    }


    protected JPanel prepareSouth() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(new JLabel("XPath:"));
        xpathField = new JTextField(50);
        panel.add(xpathField);
        panel.add(new JLabel("Alias:"));
        aliasField = new JTextField(10);
        panel.add(aliasField);
        return panel;
    }

    protected JPanel prepareButtons() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        JButton btnMakeRepeating = new JButton("Turn 'repetitive' on/off");
        btnMakeRepeating.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onMakeRepetitive();
            }
        });
        panel.add(btnMakeRepeating);

        JButton btnInsertIntoOpenOffice = new JButton("Insert XPath into OpenOffice.org");
        btnInsertIntoOpenOffice.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onInsertIntoOpenOffice();
            }
        });
        panel.add(btnInsertIntoOpenOffice);

        JButton btnInsertPageBreakIntoOpenOffice = new JButton("Insert page break into OpenOffice.org");
        btnInsertPageBreakIntoOpenOffice.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onInsertPageBreakIntoOpenOffice();
            }
        });
        panel.add(btnInsertPageBreakIntoOpenOffice);


        return panel;
    }

    protected void onMakeRepetitive() {
        TreePath treePath = tree.getSelectionPath();
        if (treePath == null) {
            JOptionPane.showMessageDialog(this, "Select a node first.");
            return;
        }
        // Assumes every tree node holds a DTDNodeWrapper.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) treePath.getLastPathComponent();
        DTDNodeWrapper wrapper = (DTDNodeWrapper) node.getUserObject();
        // Only items declared with * or + can toggle. A repeatable item flips on or off with each
        // press.
        if (wrapper.isRepeatable()) {
            wrapper.repetitive = !wrapper.repetitive;
        } else {
            JOptionPane.showMessageDialog(this, "Only nodes having * or + cardinality can be repetitive.");
            return;
        }
        updateUI();
        // Regenerates the XPath because the selection has not changed, so valueChanged would not
        // run again.
        onGenerateXPath();
    }


    /**
     * Builds the path from the selected node up to the root. Example: DTD > order > item
     * (repetitive) > pcdata, with pcdata selected, gives "/text()", then "/item[ri(0)]/text()",
     * then "/order/item[ri(0)]/text()". The DTD root adds nothing, and the alias becomes "item".
     */
    protected void onGenerateXPath() {
        DefaultMutableTreeNode node;
        DTDNodeWrapper wrapper = null;
        String xpath = null;
        TreePath treePath = tree.getSelectionPath();
        if (treePath == null) return;
        node = (DefaultMutableTreeNode) treePath.getLastPathComponent();
        // ri numbers the repetitive steps counting up from the selected node, so the deepest
        // repetitive node gets ri(0).
        int ri = 0;
        String alias = null;
        // Walk up to the root, prefixing each node's step; repetitive nodes get an ri(n) predicate
        do {
            wrapper = (DTDNodeWrapper) node.getUserObject();
            String expr;
            if (wrapper.repetitive) {
                expr = wrapper.getXPathExpression() + "[ri(" + ri + ")]";
                ri++;
            } else expr = wrapper.getXPathExpression();
            // Null expressions come from the DTD root and from grouping nodes such as sequence,
            // choice, mixed, any and empty, so these add no step.
            if (expr != null) xpath = (xpath == null ? "/" + expr : "/" + expr + xpath);
            node = ((DefaultMutableTreeNode) node.getParent());
            // The alias is the value of the nearest DTDName at or above the selection. Elements do
            // not set it, and it stays null if no DTDName is on the path.
            if (alias == null) {
                if (wrapper.wrapped instanceof DTDName)
                    alias = ((DTDName) wrapper.wrapped).getValue();
            }
        } while (node != null);
        xpathField.setText(xpath);
        aliasField.setText(alias);
        updateUI();
    }

    protected void openDocument() {
        try {
            // The inserter is created only once. If its constructor throws, it stays null and both
            // insert actions refuse to run.
            if (fieldInserter == null) {
                fieldInserter = new FieldInserter("socket,host=localhost,port=2002");
            }
            fieldInserter.openDocument(docURI);
        } catch (Exception e) {
            Log.err(e);
            JOptionPane.showMessageDialog(this, "Error, see log.");
        }
    }

    protected void onInsertIntoOpenOffice() {
        if (fieldInserter == null) {
            JOptionPane.showMessageDialog(this, "Create a new OpenOffice.org document or open existing one first.");
            return;
        }
        String alias = aliasField.getText();
        // An empty Alias field falls back to the literal label "{XPath}".
        if (alias == null || "".equals(alias)) alias = "{XPath}";
        try {
            String expr = xpathField.getText();
            // Compiling first makes an invalid expression throw before anything is inserted.
            // Listeners are notified only after the insert succeeds.
            XPath xPath = new Dom4jXPath(expr);

            // Inserts the alias as both arguments; the XPath string itself goes only to the
            // listeners.
            fieldInserter.insertField(alias, alias);
            fireXPathConstructed(xPath, expr, alias);
        } catch (Exception e) {
            Log.err(e);
            JOptionPane.showMessageDialog(this, "Error, see log.");
        }
    }

    private void fireXPathConstructed(XPath xPath, String sexpr, String alias) {
        for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
            XPathConstructionListener xPathConstructionListener = (XPathConstructionListener) iterator.next();
            xPathConstructionListener.xPathConstructed(this, xPath, sexpr, alias);
        }
    }

    protected void onInsertPageBreakIntoOpenOffice() {
        if (fieldInserter == null) {
            JOptionPane.showMessageDialog(this, "Create a new OpenOffice.org document or open existing one first.");
            return;
        }
        try {
            // Inserts the marker "#page-break" as both arguments; listeners are not notified.
            fieldInserter.insertField("#page-break", "#page-break");
        } catch (Exception e) {
            Log.err(e);
            JOptionPane.showMessageDialog(this, "Error, see log.");
        }
    }

    /**
     * Tree user object around a DTD model object. It holds the per-node repetitive flag that XPath
     * generation, toString and the renderer all read.
     */
    class DTDNodeWrapper {
        Object wrapped;
        boolean repetitive;

        public DTDNodeWrapper(Object wrapped) {
            this.wrapped = wrapped;
        }

        /**
         * True only for a DTDItem whose cardinality is ONEMANY (+) or ZEROMANY (*).
         */
        public boolean isRepeatable() {
            if (wrapped instanceof DTDItem) {
                DTDCardinal cardinal = ((DTDItem) wrapped).cardinal;
                if (cardinal.equals(DTDCardinal.ONEMANY) || cardinal.equals(DTDCardinal.ZEROMANY)) return true;
            }
            return false;
        }

        /**
         * Gives the XPath step for this node: an element name, "@" plus an attribute name,
         * "text()" for PCDATA, or a DTDName value. Null marks nodes that add no step, and
         * unrecognised types give an empty string.
         */
        public String getXPathExpression() {
            if (wrapped instanceof DTD) return null;
            if (wrapped instanceof DTDElement) return ((DTDElement) wrapped).getName();
            if (wrapped instanceof DTDAttribute) return "@" + ((DTDAttribute) wrapped).getName();
            if (wrapped instanceof DTDAny) return null;
            if (wrapped instanceof DTDEmpty) return null;
            if (wrapped instanceof DTDPCData) return "text()";
            if (wrapped instanceof DTDSequence) return null;
            if (wrapped instanceof DTDChoice) return null;
            if (wrapped instanceof DTDMixed) return null;
            if (wrapped instanceof DTDName) return ((DTDName) wrapped).getValue();
            return "";
        }

        public String toString() {
            // When a NodeNameTransformer is set, it supplies every label, and the "R " marker for
            // repetitive nodes is not added.
            if (nnt != null) return nnt.transformName(wrapped);
            String rep = repetitive ? "R " : "";
            if (wrapped instanceof DTD) {
                return "DOCTYPE";
            } else if (wrapped instanceof DTDElement) {
                return rep + ((DTDElement) wrapped).getName();
            } else if (wrapped instanceof DTDAttribute) {
                return rep + "@" + ((DTDAttribute) wrapped).getName();
            } else if (wrapped instanceof DTDAny) {
                return rep + "any " + " " + NodeBuilderFactory.getOutput(((DTDAny) wrapped).cardinal);
            } else if (wrapped instanceof DTDEmpty) {
                return rep + "empty" + " " + NodeBuilderFactory.getOutput(((DTDEmpty) wrapped).cardinal);
            } else if (wrapped instanceof DTDPCData) {
                return rep + "pcdata" + " " + NodeBuilderFactory.getOutput(((DTDPCData) wrapped).cardinal);
            } else if (wrapped instanceof DTDSequence) {
                return rep + "sequence" + " " + NodeBuilderFactory.getOutput(((DTDSequence) wrapped).cardinal);
            } else if (wrapped instanceof DTDChoice) {
                return rep + "choice" + " " + NodeBuilderFactory.getOutput(((DTDChoice) wrapped).cardinal);
            } else if (wrapped instanceof DTDMixed) {
                return rep + "mixed" + " " + NodeBuilderFactory.getOutput(((DTDMixed) wrapped).cardinal);
            } else if (wrapped instanceof DTDName) {
                return rep + ((DTDName) wrapped).getValue() + " " + NodeBuilderFactory.getOutput(((DTDName) wrapped).cardinal);
            }
            return wrapped.toString();
        }
    }

    /**
     * Called with the panel passed to the node builder; it wraps each DTD object so tree nodes
     * hold DTDNodeWrapper values.
     */
    public Object transform(Object obj) throws ModelNodeFactoryException {
        return new DTDNodeWrapper(obj);
    }

    public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
        Object node = event.getPath().getLastPathComponent();
        // Element references are bound into the tree model just before they expand. A binding
        // failure is only logged, and the expansion still goes ahead.
        if (node instanceof ElementRefNode) {
            try {
                ((ElementRefNode) node).bindElement((DefaultTreeModel) tree.getModel());
            } catch (ElementCannotBeBound elementCannotBeBound) {
                Log.err(elementCannotBeBound);
            }
        }
    }

    public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {

    }

    /**
     * Each selection change rebuilds the XPath and Alias fields.
     */
    public void valueChanged(TreeSelectionEvent e) {
        onGenerateXPath();
    }


    static class CellRenderer extends DefaultTreeCellRenderer {
        /**
         * The icons are loaded from the classpath once, when the class is first used, and shared
         * by all renderers.
         */
        static ImageIcon elementIcon = null;
        static ImageIcon elementRepetitiveIcon = null;
        static ImageIcon attributeIcon = null;
        static ImageIcon nodeIcon = null;

        static {
            elementIcon = new ImageIcon(CellRenderer.class.getClassLoader().getResource("com/ixnovia/xrt/ui/xpathpanel/icons/element.gif"));
            elementRepetitiveIcon = new ImageIcon(CellRenderer.class.getClassLoader().getResource("com/ixnovia/xrt/ui/xpathpanel/icons/element_ri.gif"));
            attributeIcon = new ImageIcon(CellRenderer.class.getClassLoader().getResource("com/ixnovia/xrt/ui/xpathpanel/icons/attribute.gif"));
            nodeIcon = new ImageIcon(CellRenderer.class.getClassLoader().getResource("com/ixnovia/xrt/ui/xpathpanel/icons/node.gif"));
        }

        public Component getTreeCellRendererComponent(
                JTree tree,
                Object value,
                boolean sel,
                boolean expanded,
                boolean leaf,
                int row,
                boolean hasFocus) {
            JLabel label = (JLabel) super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            DTDNodeWrapper wrapper = (DTDNodeWrapper) ((DefaultMutableTreeNode) value).getUserObject();
            // Elements and DTDNames use the element icon, or its repetitive variant when flagged.
            // Attributes get their own icon. All other nodes are shown in grey italics as
            // structure.
            if (wrapper.wrapped instanceof DTDElement || wrapper.wrapped instanceof DTDName) {
                if (wrapper.repetitive) {
                    label.setIcon(elementRepetitiveIcon);
                } else {
                    label.setIcon(elementIcon);
                }
                Font font = new Font("Helvetica", Font.PLAIN, 12);
                label.setFont(font);
                label.setForeground(Color.BLACK);
            } else if (wrapper.wrapped instanceof DTDAttribute) {
                label.setIcon(attributeIcon);
                Font font = new Font("Helvetica", Font.PLAIN, 12);
                label.setFont(font);
                label.setForeground(Color.BLACK);
            } else {
                label.setIcon(nodeIcon);
                Font font = new Font("Helvetica", Font.ITALIC, 12);
                label.setFont(font);
                label.setForeground(Color.GRAY);
            }
            return label;
        }
    }


    /**
     * Opens a dialog over the whole DTD. Builder exceptions propagate before the dialog becomes
     * visible.
     */
    public static void showAsDialog(String docURI, DTD dtd, NodeNameTransformer nnt, JFrame parentFrame, XPathConstructionListener listener) throws BuilderNotFoundException, IllegalAccessException, InstantiationException, ClassNotFoundException, NodeBuilderException {
        XPathPanelDialog dlg = new XPathPanelDialog(parentFrame, docURI, dtd, nnt, listener);
        dlg.setVisible(true);
    }

    public static void showAsDialog(String docURI, DTD dtd, NodeNameTransformer nnt, String rootElement, JFrame parentFrame, XPathConstructionListener listener) throws BuilderNotFoundException, IllegalAccessException, InstantiationException, ClassNotFoundException, NodeBuilderException {
        XPathPanelDialog dlg = new XPathPanelDialog(parentFrame, docURI, dtd, nnt, rootElement, listener);
        dlg.setVisible(true);
    }

    public static class XPathPanelDialog extends JDialog {
        public XPathPanelDialog(JFrame parentFrame, String docURI, DTD dtd, NodeNameTransformer nnt, XPathConstructionListener listener) throws HeadlessException, InstantiationException, IllegalAccessException, NodeBuilderException, BuilderNotFoundException, ClassNotFoundException {
            super(parentFrame);
            // Both dialog constructors give the dialog the component name "XPathDialog".
            setName("XPathDialog");
            getContentPane().add(new XPathPanel(docURI, dtd,nnt, listener));
            pack();
        }
        public XPathPanelDialog(JFrame parentFrame, String docURI, DTD dtd, NodeNameTransformer nnt, String root, XPathConstructionListener listener) throws HeadlessException, InstantiationException, IllegalAccessException, NodeBuilderException, BuilderNotFoundException, ClassNotFoundException {
            super(parentFrame);
            setName("XPathDialog");
            getContentPane().add(new XPathPanel(docURI, dtd, nnt, root, listener));
            pack();
        }
    }

    /**
     * Arguments are a DTD file, an optional root element and an optional NodeNameTransformer class
     * name. The document URI is always empty, and no listener is registered.
     */
    public static void main(String[] args) {
        if (args.length == 0) {
            System.out.println("Usage: java "
                    + XPathPanel.class.getName() + " file.dtd root [node_name_transformer_class]");
            return;
        }
        try {
            DTD dtd;
            try (Reader reader = new InputStreamReader(new FileInputStream(args[0]))) {
                dtd = new DTDParser(reader).parse();
            }
            NodeNameTransformer nnt = null;
            // The transformer class needs a public no-arg constructor.
            if (args.length > 2) nnt = (NodeNameTransformer) Class.forName(args[2]).newInstance();
            XPathPanelDialog dlg;
            // Without a root argument, the tree covers the whole DTD.
            if (args.length > 1) {
                dlg = new XPathPanelDialog(null, "", dtd, nnt, args[1], null);
            } else {
                dlg = new XPathPanelDialog(null, "", dtd, nnt, null);
            }
            dlg.setVisible(true);
        } catch (Exception e) {
            Log.err(e);
        }
    }
}
