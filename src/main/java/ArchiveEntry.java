/** One local entry of a zip: its name, e.g. "a/b/C.class" or "a/" for a folder. */
final class ArchiveEntry {
    String name;

    ArchiveEntry(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
