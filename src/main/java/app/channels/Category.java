/*
 * Value type for one category row in the browse panel: a folder id with a title and a symbol.
 * Equality, hashing and text form are built from all three fields.
 */
package app.channels;

import java.util.Objects;

public final class Category {
    public final int id;
    public final String title;
    public final String symbol;

    public Category(int id, String title, String symbol) {
        this.id = id;
        this.title = title;
        this.symbol = symbol;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Category)) {
            return false;
        }
        Category category = (Category) other;
        if (id != category.id) {
            return false;
        }
        if (!Objects.equals(title, category.title)) {
            return false;
        }
        if (!Objects.equals(symbol, category.symbol)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Example: id 2 gives (2*31 + title.hashCode())*31 + symbol.hashCode(). It uses the same
        // three fields as equals, so equal categories hash alike.
        int hash = (id * 31 + title.hashCode()) * 31;
        return symbol.hashCode() + hash;
    }

    @Override
    public final String toString() {
        return String.join("",
                new StringBuilder("Category(id=").append(id).append(", title=").append(title).append(", symbol="),
                symbol, ")");
    }
}
