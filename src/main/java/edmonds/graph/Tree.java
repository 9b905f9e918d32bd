package edmonds.graph;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * The <code>Tree</code> class is a wrapper for a tree of
 * <code>DefaultMutableTreeNode</code>s.
 */

public class Tree
{
    
    private TreeNode root;
    
    /**
     * Creates a <code>Tree</code> object with the given root object.
     * 
     * @param rootObject the <code>Object</code> to use as the root of the tree.
     */
    public Tree(Object rootObject)
    {
        root = new DefaultMutableTreeNode(rootObject);
    }
    
    public TreeNode getRoot()
    {
        return root;
    }
    
    /**
     * Adds a node to the tree.
     * 
     * @param object the object for the new node.
     * @param parentNode the parent node; must not be null.
     */
    public TreeNode addNode(Object object, TreeNode parentNode)
    {
        // The cast needs parentNode to be a DefaultMutableTreeNode, which holds for every node
        // this class creates.
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(object);
        ((DefaultMutableTreeNode)parentNode).add(node);
        return node;
    }

    /**
     * Adds a node to the tree.
     * 
     * @param object the object for the new node.
     * @param parentVertex the object of the parent node.
     */
    public TreeNode addNode(Object object, Vertex parentVertex)
    {
        // If parentVertex is not found, findNode returns null and the next call fails with
        // NullPointerException.
        return addNode(object, findNode(parentVertex));
    }

    /**
     * Searches for a node in the tree.
     * 
     * @param object the <code>Object</code> to search for.
     */
    public TreeNode findNode(Object object)
    {
        // depthFirstEnumeration visits children before parents, so when an object repeats, the
        // first match in that order is returned.
        for (Enumeration e = ((DefaultMutableTreeNode)root).depthFirstEnumeration(); e.hasMoreElements(); )
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.nextElement();
            // A node whose user object is null throws NullPointerException here.
            if (node.getUserObject().equals(object))
            {
                return node;
            }
        }
        return null;
    }
    
    /**
     * Replaces an object in the tree.
     * 
     * @param objectToReplace
     * @param newObject
     */
    public void replace(Object objectToReplace, Object newObject)
    {
        ((DefaultMutableTreeNode)findNode(objectToReplace)).setUserObject(newObject);
    }

    /**
     * Removes a node from the tree; its children are moved to its parent.
     * 
     * @param object the object to remove.
     */
    public void remove(Object object)
    {
        // The object must be present and must not be at the root, or a NullPointerException
        // follows.
        DefaultMutableTreeNode nodeToBeRemoved = (DefaultMutableTreeNode)findNode(object);
        DefaultMutableTreeNode parent = (DefaultMutableTreeNode)nodeToBeRemoved.getParent();
        while (nodeToBeRemoved.getChildCount() > 0)
        {
            // Adding a node to a new parent removes it from the old one, so the child count drops
            // and the loop ends. Moved children go to the end of the parent's list.
            parent.add((MutableTreeNode)nodeToBeRemoved.getFirstChild());
        }
        parent.remove(nodeToBeRemoved);
    }

    private String printNode(DefaultMutableTreeNode node, int depth)
    {
        String str = "";
        // Depth 2 gives " |   " then " +-- "; the root gets no prefix.
        for (int i = 0; i < depth - 1; i++)
        {
            str += " |   ";
        }
        if (depth > 0)
        {
            str += " +-- ";
        }
        str += node.toString() + "\n";
        
        for (Enumeration e = node.children(); e.hasMoreElements(); )
        {
            str += printNode((DefaultMutableTreeNode)e.nextElement(), depth + 1);
        }
        return str;
    }
    
    public String toString()
    {
        return printNode((DefaultMutableTreeNode)root, 0);
    }
    
}
