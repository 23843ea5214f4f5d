/** Test data: the tests open, search and edit this class as the phone's user would. */
public class Fixture {
    static final String TEXT = "needle";

    public static int one() {
        return 1;
    }

    static String text(int n) {
        return n > 0 ? TEXT : "";
    }
}
