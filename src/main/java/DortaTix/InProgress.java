package DortaTix;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts the objects that currently hold the progress indicator. It stays shown while at least one
 * is registered. setIndicator must be called before start or stopp.
 */
public class InProgress
{

    public static InProgress inProgressHandler;
    static VerifyProgressInfo vProgressInfo;

    private static final List<Object> ausloeser = new ArrayList<>();

    private static TransactionTabs transactionTabs;

    public static synchronized void start(Object object) {
        ausloeser.add(object);
        doAction(true);
    } // public static synchronized void start(Object object)

    public static synchronized void stopp(Object object) {
        // remove() drops one occurrence only, so an object started twice must also be stopped
        // twice.
        ausloeser.remove(object);
        doAction(!ausloeser.isEmpty());
    } // public static synchronized void stopp(Object object)


    private static synchronized void doAction(boolean b) {
        vProgressInfo.showInProgress(b);
    } // private static synchronized void doAction(boolean b)


    public static void setIndicator ( VerifyProgressInfo vP)  {
        vProgressInfo=vP;
    } // public static void setIndicator ( VerifyProgressInfo vP)


    public static void setTransactionTabs ( TransactionTabs tabs)  {
        transactionTabs=tabs;
    } // public static void setTransactionTabs ( TransactionTabs tabs)

    public static Integer getSize() {
        return ausloeser.size();
    }
} // public class InProgress { ... }
