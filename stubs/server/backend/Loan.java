// Part of the stand-in back end (see StandInServer): one loan as the server keeps it, with its
// repayment schedule. Tests may set an item's date back to make it overdue.
package backend;

import java.util.ArrayList;
import java.util.List;

public class Loan {
    public String date;
    public String name;
    public int productId;
    public int period;
    public int periodLength;
    public int sum;
    /** 31 paid out, 37 paid back. */
    public int state;
    public double serveRate;
    public double interestRate;
    public String signName;
    public final List<Item> items = new ArrayList<>();

    /** One item of the schedule; status 0 open, 3 renewed, 4 paid (1 overdue is computed). */
    public static class Item {
        public String id;
        public String date;
        public double baseSum;
        public double paiedSum;
        public int status;
        public int deduct_status;
    }
}
