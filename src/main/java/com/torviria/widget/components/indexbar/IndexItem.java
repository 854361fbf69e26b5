package com.torviria.widget.components.indexbar;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the index bar. A special entry keeps a row of its own when the bar folds its
 * entries to fit (setShown decides which do); a group row ("." ) holds the entries folded into it.
 */
public class IndexItem {
    private final String text;
    private boolean special;
    private boolean group;
    private final List<IndexItem> children = new ArrayList<>();

    /**
     * special decides whether the entry keeps its own row when folded; setShown may overwrite it
     * later.
     */
    public IndexItem(String text, boolean special) {
        this.text = text;
        this.special = special;
    }

    public String getText() {
        return text;
    }

    public boolean isSpecial() {
        return special;
    }

    /**
     * Writes the same flag that isSpecial reads; there is no separate shown state.
     */
    public void setShown(boolean shown) {
        this.special = shown;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    /**
     * Copies the items, so the caller may go on changing its list; replace drops the earlier ones.
     */
    public void addChildren(List<IndexItem> items, boolean replace) {
        if (replace) {
            children.clear();
        }
        // The list is copied but the items are not, so later changes to an item still show in the
        // group.
        children.addAll(items);
    }

    public List<IndexItem> getChildren() {
        return children;
    }
}
