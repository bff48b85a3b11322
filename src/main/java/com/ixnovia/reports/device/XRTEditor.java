/*
 * Swing editor for a report template parameter whose object carries Xrt.TemplateParamMetadata. Its
 * panel lets the user build XPaths against the .sxw template, open the .xrt and .xpl documents for
 * writing, compile the .sxw into the .xrt, or remove the template. Every edit goes through
 * doChange, which wraps the template name with settings read from the panel, and then doSubmit,
 * which hands it to the Modifier; in postponed mode the submit waits until close. The version read
 * at construction decides whether built XPaths live inside the edited object ("1.0") or in a
 * separate .xpl library named in the panel. The listener and alias translator for the chosen
 * version both read that shared state.
 */
package com.ixnovia.reports.device;

import com.ixnovia.marshalling.MarshallingException;
import com.ixnovia.marshalling.MarshallingUtils;
import com.ixnovia.marshalling.objects.AnnotatedObjectFactory;
import com.ixnovia.marshalling.objects.ArrayObject;
import com.ixnovia.marshalling.objects.DataObject;
import com.ixnovia.marshalling.objects.StringObject;
import com.ixnovia.marshalling.objects.Visitable;
import com.ixnovia.marshalling.objects.impl.FindObjectVisitor;
import com.ixnovia.marshalling.objects.impl.StringObjectImpl;
import com.ixnovia.metadata.Annotated;
import com.ixnovia.metadata.DefaultMetadata;
import com.ixnovia.metadata.Metadata;
import com.ixnovia.metadata.objecteditor.AbstractObjectEditor;
import com.ixnovia.metadata.objecteditor.Modifier;
import com.ixnovia.metadata.objecteditor.ObjectEditorException;
import com.ixnovia.reports.openoffice.AliasTranslator;
import com.ixnovia.reports.openoffice.Convertor;
import com.ixnovia.repository.RepositoryController;
import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.RepositoryDocumentActivity;
import com.ixnovia.repository.RepositoryHandler;
import com.ixnovia.repository.impl.local.LocalRepositoryDocument;
import com.ixnovia.repository.impl.local.LocalRepositoryFolder;
import com.ixnovia.repository.impl.local.LocalRepositoryHandler;
import com.ixnovia.repository.util.RepositoryUtils;
import com.ixnovia.util.Log;
import com.ixnovia.xrt.process.XMLXPathLibrary;
import com.ixnovia.xrt.ui.xpathpanel.XPathConstructionListener;
import com.ixnovia.xrt.ui.xpathpanel.XPathConstructionMediator;
import com.ixnovia.xrt.ui.xpathpanel.XPathPanelLauncher;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jaxen.XPath;

/**
 * Holds one panel and one XPath listener for the edited object. Both are picked by the version
 * read from the object's annotation and are never replaced.
 */
public class XRTEditor extends AbstractObjectEditor {
    /**
     * Built last in the constructor. The version "1.1" listener and translator read
     * xrtPanel.xplName only when invoked, so they do not depend on this order.
     */
    protected XRTPanel xrtPanel = null;
    /**
     * Passed to the XPath construction tool each time the .sxw template is edited. It is an
     * XPathListener_1_0 for version "1.0" and an XPathListener_1_1 for any other version,
     * including null.
     */
    final XPathConstructionListener xpathListener;
    final String version;
    
    /**
     * The object must be Annotated with Xrt.TemplateParamMetadata, or the casts throw
     * ClassCastException. The version "1.0" listener reads the used XPaths through modifier, so
     * super must run before the listener is built.
     */
    public XRTEditor(Object object, Modifier modifier) throws ObjectEditorException {
        super(object, modifier);
        Xrt.TemplateParamMetadata tm = (Xrt.TemplateParamMetadata) ((Annotated) object).getAnnotation();
        version = tm.getVersion();
        // version 1.0 keeps used XPaths in the object itself, later versions in an XPath library document
        if ("1.0".equals(tm.getVersion()))
            xpathListener = new XPathListener_1_0();
        else
            xpathListener = new XPathListener_1_1();
        xrtPanel = new XRTPanel();
    }

    public JPanel getPanel() throws ObjectEditorException {
        return xrtPanel;
    }

    /**
     * In any mode other than postponed, closing does nothing, because instant mode has already
     * submitted each change.
     */
    public void close() throws ObjectEditorException {
        String mode = getEditingMode();
        // In postponed mode edits are only collected; closing pushes the current template name and
        // submits, so pending changes are not lost. A removed template has no name left to push.
        if (mode.equals("http://www.ixnovia.com/metadata/objecteditor/editingmode/postponed") && xrtPanel.templateName != null) {
            xrtPanel.doChange(xrtPanel.templateName);
            xrtPanel.doSubmit();
            xrtPanel.updateUI();
        }
    }
    /**
     * Set to true by each editing action and by each constructed version "1.0" XPath. Reset to
     * false only after doSubmit succeeds.
     */
    private boolean dirty = false;
    public final static String USED_XPATH_LOOKUP_CLASS = "com.ixnovia.xrt.ui.xpathpanel.XPathPanelLauncher" + ".class";
    /**
     * Pushes the current name and submits whatever the editing mode. makeXrt and the version "1.0"
     * listener call this so the stored object matches the panel before they go on. After a removal
     * the name is null, so doChange sends null.
     */
    public void requestSubmit() throws ObjectEditorException {
        xrtPanel.doChange(xrtPanel.templateName);
        xrtPanel.doSubmit();
        xrtPanel.updateUI();
    }
    
    /**
     * Writes the panel state onto the annotation taken from the edited object: the library name
     * (not for "1.0", where xplName is never created), the repeatable-flow flag and the fragmented
     * flag. It then returns the name wrapped in a new string object that carries that annotation,
     * so one onChange call carries both the name and the settings.
     */
    private Object prepareStringObject(String s) {
        if (object instanceof Annotated) {
            Xrt.TemplateParamMetadata annot = (Xrt.TemplateParamMetadata) ((Annotated) object).getAnnotation();
            if (!"1.0".equals(version))
                annot.setXPathLibraryName(xrtPanel.xplName.getText());
            annot.setRepeatableFlow(xrtPanel.repeatableFlow.isSelected());
            annot.setFragmented(xrtPanel.fragmented.isSelected());
            return AnnotatedObjectFactory.annotate(new StringObjectImpl(s), annot);
        } else
            return new StringObjectImpl(s);
    }
    
    /**
     * Lays its controls out in a single column in gridx 0, adding one row per control by
     * incrementing gridy. Filler panels keep the controls at the top left.
     */
    class XRTPanel extends JPanel {
        /**
         * Starts as object.toString(). It names the .xrt document
         * (/defs/reports/templates/<name>.xrt) and the name that is pushed on each change.
         * onRemoveTemplate sets it to null.
         */
        private String templateName;
        private JCheckBox repeatableFlow;
        /**
         * Created only when the version is not "1.0", and null otherwise. Every reader checks the
         * version first or runs only in the "1.1" classes.
         */
        private JTextField xplName;
        public JCheckBox fragmented;
        
        public XRTPanel() {
            this.setLayout(new GridBagLayout());
            GridBagConstraints con = new GridBagConstraints();
            con.weightx = 0.0; con.weighty = 0.0;
            con.gridx = 0; con.gridy = 0;
            con.fill = GridBagConstraints.BOTH;
            con.anchor = GridBagConstraints.NORTHWEST;
            
            Xrt.TemplateParamMetadata annot = (Xrt.TemplateParamMetadata) ((Annotated) object).getAnnotation();
            JLabel label;
            // Uses the metadata's name as the label when the annotation is a Metadata, and its
            // toString otherwise.
            if (annot instanceof Metadata)
                label = new JLabel(annot.getName() + ":");
            else
                label = new JLabel(annot.toString() + ":");
            add(label, con);
            
            this.templateName = object.toString();
            JButton btnEditOOTemplate = new JButton("Edit OpenOffice.org template");
            btnEditOOTemplate.addActionListener(
                    new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            onEditTemplate();
                        }
                    }
            );
            con.gridy++;
            add(btnEditOOTemplate, con);

            JButton btnEditXRTTemplate = new JButton("Edit XRT template");
            btnEditXRTTemplate.addActionListener(
                    new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            onEditXRTTemplate();
                        }
                    }
            );
            con.gridy++;
            add(btnEditXRTTemplate, con);            

            if (!"1.0".equals(version)) {
                con.gridy++;
                add(new JLabel("XPath library:"), con);

                xplName = new JTextField(annot.getXPathLibraryName());
                con.gridy++;
                add(xplName, con);
                
                JButton btnEditXPLib = new JButton("Edit XPath library");
                btnEditXPLib.addActionListener(
                        new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                onEditXPLib();
                            }
                        }
                );
                con.gridx = 0;
                con.gridy++;
                add(btnEditXPLib, con);
            }
            
            this.repeatableFlow = new JCheckBox("Repeatable flow", annot.isRepeatableFlow());
            con.gridy++;
            add(this.repeatableFlow, con);
            this.fragmented = new JCheckBox("Fragmented input", annot.isFragmented());
            con.gridy++;
            add(this.fragmented, con);

            JButton btnCompileTemplate = new JButton("Compile template");
            btnCompileTemplate.addActionListener(
                    new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            try {
                                onCompileTemplate();
                            } catch (ObjectEditorException e1) {
                                // ActionListener cannot throw checked exceptions, so the editor
                                // exception is rethrown unchecked on the event thread.
                                throw new RuntimeException(e1);
                            }
                        }
                    }
            );
            
            con.gridy++;
            add(btnCompileTemplate, con);            

            JButton btnRemoveTemplate = new JButton("Remove template");
            btnRemoveTemplate.addActionListener(
                    new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            onRemoveTemplate();
                        }
                    }
            );
            con.gridy++;
            add(btnRemoveTemplate, con);            
            
            // The last filler gets weighty 1.0, so it takes the spare height and the controls stay
            // at the top.
            con.gridy++;
            con.weighty = 1.0;
            add(new JPanel(), con);
            
            // The second filler takes the spare width in column 1, so column 0 keeps its natural
            // width.
            con.gridx = 1; con.weightx = 1.0;
            add(new JPanel(), con);
        }
        
        /**
         * Works only on a local repository, because the tool needs a file URL. A non-local session
         * throws IllegalStateException, which the catch below logs and shows as an error dialog.
         * Because dirty is set after launch returns, only changes made once the tool has been
         * launched are counted.
         */
        void onEditTemplate() {
            RepositoryHandler handler = null;
            try {
                handler = RepositoryController.getCurrentSession();

                if (handler instanceof LocalRepositoryHandler) {
                    
                        JFrame parentFrame = (JFrame) SwingUtilities.windowForComponent(XRTPanel.this);

                        LocalRepositoryHandler localHandler = (LocalRepositoryHandler) handler;
                        // The path is built from object.toString(), not templateName, so it still
                        // points at the original template after a removal.
                        String doc = 
                            (((LocalRepositoryFolder) localHandler.getRootFolder()).getMountingPoint()).getAbsolutePath() +
                            "/defs/reports/templates/" + object.toString() + ".sxw";
                        doc = doc.replaceAll("\\\\", "/");
                        
                        XPathPanelLauncher.newInstance().launch(parentFrame, "file:///" + doc, xpathListener);
                        
                        dirty = true;
                        
                        String mode = getEditingMode();
                        // Instant mode changes and submits at once, and postponed mode only
                        // records the change for close(). Any other mode records nothing here.
                        if (mode.equals("http://www.ixnovia.com/metadata/objecteditor/editingmode/instant")) {
                            doChange(templateName);
                            doSubmit();
                            updateUI();
                        } else if (mode.equals("http://www.ixnovia.com/metadata/objecteditor/editingmode/postponed")) {
                            doChange(templateName);
                        }
                } else
                    throw new IllegalStateException("only LocalRepositoryHandler supported now");
                    
            } catch (Exception e) {
                Log.err(e);
                JOptionPane.showMessageDialog(this, "Error, see log.");
            }
        }
        
        /**
         * Opens the .xrt document for writing with this panel as parent, offering to create the
         * document first if it is missing. Throwable is caught so that failures in the repository
         * activity also end in the error dialog.
         */
        void onEditXRTTemplate()    {
            RepositoryHandler handler = null;
            try {
                handler = RepositoryController.getCurrentSession();
                String path = "/defs/reports/templates/" + templateName + ".xrt";
                RepositoryDocument doc = handler.getDocument(path);
                if (doc == null) {
                    // Any answer other than yes, including closing the dialog, cancels without
                    // creating the document.
                    if (JOptionPane.showConfirmDialog(this, "Template document does not exist. Create?", "Create template document", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                        doc = handler.createDocument("/defs/reports/templates/" + templateName + ".xrt");
                    else
                        return;
                }
                RepositoryUtils.executeActivity(doc, RepositoryDocumentActivity.WRITE, this);                
            } catch (Throwable e) {
                Log.err(e);
                JOptionPane.showMessageDialog(this, "Error, see log.");
            }
        }
        
        /**
         * Looks up the library by the name now typed in the text field, not by the stored
         * annotation, so an unsubmitted name is used as is.
         */
        void onEditXPLib() {
            RepositoryHandler handler = null;
            try {
                handler = RepositoryController.getCurrentSession();
                String path = "/defs/reports/templates/" + xplName.getText() + ".xpl";
                RepositoryDocument doc = handler.getDocument(path);
                if (doc == null) {
                    if (JOptionPane.showConfirmDialog(this, "XPath library does not exist. Create?", "Create XPath library", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                        doc = handler.createDocument(path);
                        // A newly created library is seeded with an empty <library> root and a
                        // commented sample entry that shows the key and expression format.
                        RepositoryUtils.setContent(doc, "<library>\n" + 
                                "\t<!--entry key='key-name'>XPath expression</entry-->\n" + 
                                "</library>" + 
                                "");
                    } else
                        return;
                }
                RepositoryUtils.executeActivity(doc, RepositoryDocumentActivity.WRITE, this);                
            } catch (Throwable e) {
                Log.err(e);
                JOptionPane.showMessageDialog(this, "Error, see log.");
            }
        }
        
        /**
         * Compilation counts as an edit even if the conversion later fails, because dirty is set
         * before makeXrt runs.
         */
        void onCompileTemplate() throws ObjectEditorException    {
            dirty = true;
            makeXrt();
        }
        
        /**
         * Sends null through the modifier to clear the value, then submits. templateName is
         * cleared only afterwards, so close() will not push the name back. doChange and doSubmit
         * report their own editor errors, so the catch here handles other exceptions.
         */
        void onRemoveTemplate() {
            dirty = true;
            try {
                doChange(null);
                doSubmit();
                templateName = null;
                updateUI();
            } catch (Exception e) {
                Log.err(e);
                JOptionPane.showMessageDialog(this, "Error, see log.");
            }
        }
        
        /**
         * Submits first, so the stored annotation holds the current checkbox and library values
         * before conversion. It then reads the .sxw, makes sure the .xrt exists, and converts one
         * into the other.
         */
        void makeXrt() throws ObjectEditorException
        {
            requestSubmit();
            
            RepositoryHandler handler = null;
            try {
                handler = RepositoryController.getCurrentSession();
                RepositoryDocument templDoc = handler.getDocument("/defs/reports/templates/" + templateName + ".sxw");
                RepositoryDocument templXrtDoc = handler.getDocument("/defs/reports/templates/" + templateName + ".xrt");
                if (templXrtDoc == null)
                    templXrtDoc = handler.createDocument("/defs/reports/templates/" + templateName + ".xrt");
                
                // Cancelling this dialog returns null. System.setProperty rejects a null value
                // with a NullPointerException, which the catch below reports.
                String prefix = JOptionPane.showInputDialog(this, "Enter server URL for external resources:", "http://localhost:80/{APPLICATION}/data/reports/templates/Pictures");
                // The prefix is passed to the converter as a JVM-wide system property rather than
                // as an argument, so it stays set for later conversions.
                System.setProperty("com.ixnovia.reports.openoffice.converter.server_url_prefix", prefix);
                Convertor conv = new Convertor(templDoc.getInputStream());
                
                AliasTranslator aliasTranslator;
                // Version "1.0" resolves aliases to expressions found in the edited object. Other
                // versions emit {alias} references that are resolved through the .xpl library.
                if ("1.0".equals(version))
                    aliasTranslator = new XrtAliasTranslator_1_0();
                else
                    aliasTranslator = new XrtAliasTranslator_1_1();
                // The cast gets a File for the converter to write into, so compiling needs a local
                // repository document. The repeatable-flow flag comes straight from the checkbox.
                conv.convert(((LocalRepositoryDocument) templXrtDoc).getFile(), repeatableFlow.isSelected(), aliasTranslator);
            } catch (Exception e) {
                Log.err(e);
                // Shows the exception message as the dialog title and a fixed text as the body.
                JOptionPane.showMessageDialog(this, "Error, see log.", e.getMessage(), JOptionPane.ERROR_MESSAGE);
            }
        }
        
        /**
         * A non-null name is sent as an annotated string object carrying the panel settings, and
         * null signals removal. Editor errors are logged and shown rather than thrown.
         */
        void doChange(String name) {
            try {
                if (name != null) {
                    modifier.onChange(prepareStringObject(name));
                } else
                    modifier.onChange(null);
            } catch (ObjectEditorException e1) {
                Log.err(e1);
                JOptionPane.showMessageDialog(this, "Error, see log.", e1.getMessage(), JOptionPane.ERROR_MESSAGE);
            }
        }

        
        /**
         * For "1.0", replaces slot 1 of the data object with the listener's accumulated XPath
         * array before submitting, so XPaths built in the tool are stored with the template. The
         * dirty flag is cleared only when submission succeeds.
         */
        void doSubmit() {
            try {
                if ("1.0".equals(version)) {
                    DataObject dobj = (DataObject) modifier.getObject();
                    dobj.setObject(1, ((XPathListener_1_0) xpathListener).getArray());
                }
                modifier.onSubmit();
                dirty = false;
            } catch (ObjectEditorException e1) {
                Log.err(e1);
                JOptionPane.showMessageDialog(this, "Error, see log.", e1.getMessage(), JOptionPane.ERROR_MESSAGE);
            } catch (MarshallingException e) {
                Log.err(e);
                JOptionPane.showMessageDialog(this, "Error, see log.", e.getMessage(), JOptionPane.ERROR_MESSAGE);
            }
        }
    }
    
    /**
     * Finds the used-XPaths array by its location URI in the modifier's object tree. The assert
     * runs only when assertions are enabled; otherwise a missing entry fails on res[0].
     */
    private ArrayObject getUsedXPaths() throws ObjectEditorException {
        Object root = modifier.getObject();
        Object[] res = FindObjectVisitor.findByLocation((Visitable) root, "http://www.ixnovia.com/reports/device/xrt/params/usedXPaths");
        assert res != null && res.length == 1 && res[0] instanceof ArrayObject;
        return (ArrayObject) res[0];
    }
    
    /**
     * Keeps a working copy of the used XPaths that starts as the elements found in the object at
     * construction. It also keeps the array's annotation so getArray can rebuild an equivalent
     * array.
     */
    class XPathListener_1_0 implements XPathConstructionListener {
        List list = new ArrayList();
        Object annot;
        public XPathListener_1_0() throws ObjectEditorException {
            final ArrayObject usedXPaths = getUsedXPaths();
            final Object[] elems = usedXPaths.getElements();
            for (int i = 0; i < elems.length; i++) {
                list.add(elems[i]);
            }
            annot = ((Annotated) usedXPaths).getAnnotation();
        }
        
        /**
         * Replaces any entry with the same expression or alias, appends the new expression
         * annotated with its alias, and submits at once. For example, with ["/a" as x], building
         * "/b" as x drops "/a" and leaves ["/b" as x].
         */
        public void xPathConstructed(XPathConstructionMediator mediator, XPath expr, String sexpr, String alias)
        {
            try {
                StringObject xs = MarshallingUtils.newStringObject(sexpr);
                removeExisting(sexpr, alias);
                list.add(AnnotatedObjectFactory.annotate(xs, new Xrt.UsedXPathMetadata(alias)));
                dirty = true;
                XRTEditor.this.requestSubmit();
            } catch (ObjectEditorException e) {
                throw new RuntimeException(e);
            }
        }
        
        /**
         * Removes an entry when it equals the expression, and otherwise when its metadata name
         * equals the alias. Both matches are removed in one pass, so at most one entry remains for
         * a given pair.
         */
        private void removeExisting(String sexpr, String alias) {
            for (Iterator iterator = list.iterator(); iterator.hasNext();) {
                StringObject xp = (StringObject) iterator.next();
                if (xp.equals(sexpr))
                    iterator.remove();
                else {
                    Xrt.UsedXPathMetadata m = (Xrt.UsedXPathMetadata) ((Annotated) xp).getAnnotation();
                    if (m.getName().equals(alias))
                        iterator.remove();
                }
            }
        }
        
        /**
         * Discarded XPaths leave the list unchanged.
         */
        public void xPathDiscarded(XPathConstructionMediator mediator, XPath expr, String sexpr, String alias)
        {}
        
        /**
         * Copies the list into a one-dimensional StringObject array and re-annotates it with the
         * annotation captured at construction. doSubmit stores the result at slot 1.
         */
        public ArrayObject getArray() throws MarshallingException {
            StringObject[] sa = new StringObject[list.size()];
            sa = (StringObject[]) list.toArray(sa);
            ArrayObject ar = MarshallingUtils.newArrayObject(StringObject.class, 1, sa);
            return (ArrayObject) AnnotatedObjectFactory.annotate(ar, annot);
        }
    }
    
    /**
     * Each constructed XPath is written straight into the .xpl library named in the text field.
     * The library is created if missing, then loaded, updated under the alias and stored back,
     * with no submit through the modifier.
     */
    class XPathListener_1_1 implements XPathConstructionListener {
        
        public XPathListener_1_1() {}
        
        public void xPathConstructed(XPathConstructionMediator mediator, XPath expr, String sexpr, String alias)
        {
            try {
                RepositoryHandler handler = RepositoryController.getCurrentSession();
                String path = "/defs/reports/templates/" + xrtPanel.xplName.getText() + ".xpl";
                RepositoryDocument doc = handler.getDocument(path);
                XMLXPathLibrary xpl;
                if (doc == null) {
                    doc = handler.createDocument(path);
                    xpl = new XMLXPathLibrary();
                } else
                    xpl = new XMLXPathLibrary(doc.getInputStream());
                // putEntry is keyed by alias, so building a new expression under an existing alias
                // goes into that alias's entry.
                xpl.putEntry(alias, sexpr);
                xpl.store(doc.getOutputStream());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        
        public void xPathDiscarded(XPathConstructionMediator mediator, XPath expr, String sexpr, String alias)
        {}
    }
    
    /**
     * Used by the "1.0" conversion to replace each alias with the expression text stored inside
     * the edited object.
     */
    class XrtAliasTranslator_1_0 implements AliasTranslator {
        public XrtAliasTranslator_1_0() {
        }
        
        public String translate(String alias) {
            try {
                Object root = modifier.getObject();
                // Matches stored XPaths by name equal to the alias under the usedXPath URI prefix;
                // every other criterion is null.
                DefaultMetadata metadata = new DefaultMetadata(alias, null, null, null, null, null, "http://www.ixnovia.com/reports/device/xrt/params/usedXPath/", null, null, null);
                Object[] res = FindObjectVisitor.find((Visitable) root, metadata);
                // An alias with no stored XPath translates to null, and when several match, the
                // first one found is used.
                if (res.length == 0)
                    return null;
                return res[0].toString();
            } catch (ObjectEditorException e) {
                throw new RuntimeException(e);
            }
        }
        
        public boolean isReference(String alias) {
            return false;
        }
        
        public String translateReference(String alias)
        {return null;}
    }
    
    /**
     * Used by conversions for versions other than "1.0". Aliases become {alias} references, and
     * their expressions come from the library loaded once here.
     */
    class XrtAliasTranslator_1_1 implements AliasTranslator {
        private XMLXPathLibrary xpl;
        
        public XrtAliasTranslator_1_1() {
            try {
                RepositoryHandler handler = RepositoryController.getCurrentSession();
                String path = "/defs/reports/templates/" + xrtPanel.xplName.getText() + ".xpl";
                RepositoryDocument doc = handler.getDocument(path);
                // A missing library is created and stored empty, so the document exists before
                // conversion starts.
                if (doc == null) {
                    doc = handler.createDocument(path);
                    xpl = new XMLXPathLibrary();
                    xpl.store(doc.getOutputStream());
                } else
                    xpl = new XMLXPathLibrary(doc.getInputStream());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        
        public String translate(String alias) {
            // Wraps the alias in braces, so "total" becomes "{total}".
            return '{' + alias + '}';
        }
        
        public boolean isReference(String alias) {
            return true;
        }
        
        /**
         * Reads from the library as it was loaded at construction, so entries added after this
         * translator was built are not seen.
         */
        public String translateReference(String alias) {
            return xpl.getExpression(alias);
        }
    }
}
