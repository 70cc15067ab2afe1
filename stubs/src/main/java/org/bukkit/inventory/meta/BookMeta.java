// Stand-in for Paper's API: a written book's title, author and pages.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

public class BookMeta extends ItemMeta {

    private String title, author;
    private List<Component> pages = new ArrayList<>();

    public String getTitle() { return title; }
    /**
     * Keeps any title, whereas Bukkit's setTitle returns a boolean saying whether it accepted it.
     */
    public void setTitle(String title) { this.title = title; }
    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }
    public List<Component> pages() { return pages; }
    public void pages(List<Component> pages) { this.pages = new ArrayList<>(pages); }
}
