package app.online.gui.dialog;

import java.util.Vector;

/** The drills of an online account offered for download. */
public class AccountList extends Vector<AccountItem> {
}
