/*
 * Turns the signs found by a scan into written books and gives them to the player. Entries are
 * packed two per page, each headed by clickable coordinates that run the tp subcommand. The pages
 * are split into books of at most 99 content pages, each preceded by an intro page. Titles,
 * author, separator and intro texts come from the message service.
 */
package me.peldatia.signseeker.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.peldatia.signseeker.model.SignData;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;

public class BookService {

    private final MessageService msg;

    public BookService(MessageService messageService) {
        this.msg = messageService;
    }

    /**
     * Called with the scan result; the finished-count message is sent even when zero signs were
     * found.
     */
    public void createAndGiveBooks(Player player, World world, List<SignData> signs) {
        msg.send(player, "messages.search-finished", "%count%", String.valueOf(signs.size()));

        if (signs.isEmpty()) return;

        player.sendActionBar(msg.get("messages.processing-books"));

        // LAYOUT: 2 signs per page.
        List<Component> allContentPages = new ArrayList<>();
        Component currentPage = Component.empty();
        int signsOnPageCount = 0;

        // Built once and reused; it sits between the two entries of a page.
        Component separator = Component.newline().append(msg.get("book.separator")).append(Component.newline());

        for (SignData sign : signs) {
            // First sign on a page gets a RED header, the second one a BLUE header.
            NamedTextColor coordColor = (signsOnPageCount == 0) ? NamedTextColor.RED : NamedTextColor.BLUE;

            // Uses block coordinates in the exact form the tp branch parses, with the world name
            // first.
            String commandString = String.format("/findsigns tp %s %d %d %d",
                    world.getName(), sign.location().getBlockX(), sign.location().getBlockY(), sign.location().getBlockZ());

            // Clicking the bold header runs that command as the reader; hovering names the target
            // world.
            Component locText = Component.text(
                    String.format("[%d, %d, %d]",
                            sign.location().getBlockX(), sign.location().getBlockY(), sign.location().getBlockZ()),
                    coordColor, TextDecoration.BOLD
            ).clickEvent(ClickEvent.runCommand(commandString)).hoverEvent(HoverEvent.showText(Component.text("Teleport to " + world.getName(), NamedTextColor.GRAY)));

            Component content = Component.empty();
            // Lines come from both sides of the sign in scan order, with blank ones already
            // dropped; each goes on its own row in black.
            for (Component line : sign.lines()) {
                // One sign line per row, top to bottom
                content = content.append(Component.newline().decoration(TextDecoration.BOLD, false)).append(line.color(NamedTextColor.BLACK));
            }

            Component entry = locText.append(content);

            // A separator is added only before the second entry, never at the top of a page.
            if (signsOnPageCount > 0) {
                currentPage = currentPage.append(separator).append(Component.newline());
            }

            currentPage = currentPage.append(entry);
            signsOnPageCount++;

            // Flushes a full page of two entries and starts a fresh one.
            if (signsOnPageCount >= 2) {
                allContentPages.add(currentPage);
                currentPage = Component.empty();
                signsOnPageCount = 0;
            }
        }
        // An odd last sign leaves a half page that still needs adding; for example, 5 signs give
        // pages of 2, 2 and 1.
        if (signsOnPageCount > 0) allContentPages.add(currentPage);

        // Max 99 content pages per book
        int contentPagesPerBook = 99;
        // Rounds up, so 3 pages need 1 book and 200 pages need 3 books.
        int totalBooks = (int) Math.ceil((double) allContentPages.size() / contentPagesPerBook);
        List<ItemStack> finishedBooks = new ArrayList<>();

        for (int i = 0; i < totalBooks; i++) {
            ItemStack book = new ItemStack(Material.WRITTEN_BOOK);
            BookMeta meta = (BookMeta) book.getItemMeta();

            Component titleComponent = msg.get("book.title", "%world%", world.getName(), "%page%", String.valueOf(i + 1), "%total%", String.valueOf(totalBooks));
            meta.displayName(titleComponent);
            // The book title takes plain text, so the formatted title is flattened here while the
            // display name keeps the formatting.
            meta.setTitle(PlainTextComponentSerializer.plainText().serialize(titleComponent));
            meta.setAuthor(PlainTextComponentSerializer.plainText().serialize(msg.get("book.author")));

            // Rebuilt for each book with the total sign count, so every volume shows the same
            // summary.
            Component introPage = msg.get("book.intro.header")
                    .append(Component.newline().append(Component.newline()))
                    .append(msg.get("book.intro.world-label"))
                    .append(Component.text(world.getName(), NamedTextColor.DARK_GREEN))
                    .append(Component.newline())
                    .append(msg.get("book.intro.count-label"))
                    .append(Component.text(signs.size(), NamedTextColor.DARK_GREEN))
                    .append(Component.newline().append(Component.newline()))
                    .append(msg.get("book.intro.usage-header"))
                    .append(Component.newline())
                    .append(msg.get("book.intro.usage-text"));

            List<Component> bookPages = new ArrayList<>();
            bookPages.add(introPage);

            // Slices out this book's pages; with 200 pages, the third book gets indices 198 to
            // 199.
            int start = i * contentPagesPerBook;
            int end = Math.min(start + contentPagesPerBook, allContentPages.size());
            bookPages.addAll(allContentPages.subList(start, end));

            meta.pages(bookPages);
            book.setItemMeta(meta);
            finishedBooks.add(book);
        }

        for (ItemStack book : finishedBooks) {
            // Each book is one item, so a non-empty leftover map means it was not stored, and it
            // is dropped at the player's feet instead.
            HashMap<Integer, ItemStack> leftOver = player.getInventory().addItem(book);
            if (!leftOver.isEmpty()) {
                player.getWorld().dropItem(player.getLocation(), book);
                msg.send(player, "messages.inventory-full");
            }
        }
    }
}
