package telbelix.utl;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Utilidades para los árboles (JTree).
 */
public class TreeUtils {

    /**
     * Expande o contrae todos los nodos de un árbol.
     * @param tree el árbol
     * @param expand true para expandir, false para contraer
     */
    public static void expandAll(JTree tree, boolean expand) {
        TreeModel modelo = tree.getModel();
        if (modelo != null && modelo.getRoot() != null) {
            expandAll(tree, modelo, new TreePath(modelo.getRoot()), expand);
        }
    }

    private static void expandAll(JTree tree, TreeModel modelo, TreePath parent, boolean expand) {
        Object nodo = parent.getLastPathComponent();
        int hijos = modelo.getChildCount(nodo);
        for (int i = 0; i < hijos; i++) {
            expandAll(tree, modelo, parent.pathByAddingChild(modelo.getChild(nodo, i)), expand);
        }
        // los hijos se tratan primero: al contraer, el padre se contrae al final
        if (hijos > 0) {
            if (expand) {
                tree.expandPath(parent);
            } else {
                tree.collapsePath(parent);
            }
        }
    }
}
