package app.collections

fun <Key : Any> orderedSetOf(): MutableSet<Key> = OrderedSet()

/**
 * Iteration follows the backing OrderedMap's key order, and every value is the Unit placeholder.
 */
private class OrderedSet<Key: Any>() : MutableSet<Key> {

    private val map = OrderedMap<Key, Unit>()

    override val size: Int get() = map.size

    // Duplicates are rejected, so re-adding an element leaves its position unchanged.
    override fun add(element: Key): Boolean {
        if (map.containsKey(element)) {
            return false
        }

        map[element] = Unit
        return true
    }

    // Empty input returns true. This stops at the first element already present and returns false,
    // leaving later elements unadded.
    override fun addAll(elements: Collection<Key>): Boolean {
        if (elements.isEmpty()) {
            return true
        }

        elements.forEach {
            if (!add(it)) {
                return false
            }
        }

        return true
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

    // Empty input returns true. This stops at the first absent element and returns false, leaving
    // later elements in place.
    override fun removeAll(elements: Collection<Key>): Boolean {
        if (elements.isEmpty()) {
            return true
        }

        elements.forEach {
            if (!remove(it)) {
                return false
            }
        }

        return true
    }

    // Keys are collected first so the map is not modified while its keys are iterated.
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
