/*
 * A MutableSet stores its members as the keys of a backing OrderedMap whose values are all Unit.
 * Bulk operations are built from the single-element add and remove, and iteration walks the map's
 * keys.
 */
package app.collections

fun <Key : Any> orderedSetOf(): MutableSet<Key> = OrderedSet()

private class OrderedSet<Key: Any>() : MutableSet<Key> {

    private val map = OrderedMap<Key, Unit>()

    override val size: Int get() = map.size

    // Checks membership first so the result tells whether the set changed, since storing Unit
    // again would not report that.
    override fun add(element: Key): Boolean {
        if (map.containsKey(element)) {
            return false
        }

        map[element] = Unit
        return true
    }

    // Empty input returns false. Every element is offered; returns true if any was added.
    override fun addAll(elements: Collection<Key>): Boolean {
        if (elements.isEmpty()) {
            return false
        }

        var changed = false
        elements.forEach {
            if (add(it)) {
                changed = true
            }
        }

        return changed
    }

    override fun clear() {
        map.clear()
    }

    override fun iterator(): MutableIterator<Key> {
        return map.keys.iterator()
    }

    override fun contains(element: Key): Boolean {
        if (element == null) {
            return false
        }

        return map.containsKey(element)
    }

    // An empty collection yields true, as containsAll on the key view does.
    override fun containsAll(elements: Collection<Key>): Boolean {
        return map.keys.containsAll(elements)
    }

    override fun isEmpty(): Boolean {
        return map.isEmpty()
    }

    override fun remove(element: Key): Boolean {
        if (element == null) {
            return false
        }

        return map.remove(element) != null
    }

    // Empty input returns false. Every element is removed if present; returns true if any was removed.
    override fun removeAll(elements: Collection<Key>): Boolean {
        if (elements.isEmpty()) {
            return false
        }

        var changed = false
        elements.forEach {
            if (remove(it)) {
                changed = true
            }
        }

        return changed
    }

    // Collects the keys to drop into a separate set first, so the backing map is not changed while
    // its keys are being iterated. For example, the set {a, b, c} retaining [b] drops a and c and
    // returns true. An empty argument drops everything. If nothing needs dropping, it returns
    // false.
    override fun retainAll(elements: Collection<Key>): Boolean {
        val toRemove = LinkedHashSet<Key>()

        for (key in map.keys) {
            if (!elements.contains(key)) {
                toRemove.add(key)
            }
        }

        return removeAll(toRemove)
    }
}
