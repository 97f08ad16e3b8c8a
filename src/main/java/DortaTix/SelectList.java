/*
 * Wraps a CheckListView of file path strings. It fills or extends the list with every entry
 * checked, reports which paths are checked, and colours entries as verification results arrive.
 * showVerifyResult adds a result and then posts a new cell factory to the JavaFX thread. Its cells
 * scan all stored results and match them to items by file name. The CopyOnWriteArrayList lets that
 * scan run while more results are added. resetList drops the results and restores plain cells;
 * setFileList calls it so that new files start without colour.
 */
package DortaTix;

import DorteZo.SAXHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.cell.CheckBoxListCell;

import org.controlsfx.control.CheckListView;

public class SelectList {
    private final CheckListView<String> lv;
    /**
     * Kept in arrival order. For the same file name a later result is applied after earlier ones,
     * so its style wins unless its sumResult is zero.
     */
    List<SAXHandler> verifyResults = new CopyOnWriteArrayList<>();

    public SelectList(CheckListView<String> source) {
        lv = source;
    } // public SelectList(CheckListView<String> source)


    /**
     * Replaces the items with each file's toString path; for example, two files give two checked
     * entries. Earlier results and colouring are dropped first.
     */
    public void setFileList(List<File> fileList) {
        resetList();
        ObservableList<String> oblist = FXCollections.observableArrayList();
        for (int i = 0; i < fileList.size(); i++) {
            oblist.add(fileList.get(i).toString());
        }

        lv.setItems(oblist);
        lv.getCheckModel().checkAll();
        lv.refresh();
    } // public void setFileList(List<File> fileList)


    /**
     * Appends to the current items without clearing results, and checkAll checks every entry
     * again, including any the user had unchecked.
     */
    public void addFileList(List<File> fileList) {
        ObservableList<String> oblist = lv.getItems();
        for (int i = 0; i < fileList.size(); i++) {
            oblist.add(fileList.get(i).toString());
        }

        lv.setItems(oblist);
        lv.getCheckModel().checkAll();
        lv.refresh();
    } // public void addFileList(List<File> fileList)


    public void showVerifyResult(SAXHandler result) {
        verifyResults.add(result);

        // Colour each file entry by its verification result
        Platform.runLater(() -> lv.setCellFactory(listView -> new CheckBoxListCell<String>(lv::getItemBooleanProperty) {
            @Override
            public void updateItem(String item, boolean empty) {
                super.updateItem(item, empty);
                // A cell may be reused for another item, so its old style is cleared first; empty
                // cells stay unstyled.
                this.setStyle("");
                if (item != null) {
                    verifyResults.forEach(line -> {
                        // Matching needs exact string equality between the result's fileName and
                        // the list item, so both must hold the same path text.
                        if (line.parseResults.fileName.equals(item)) {
                            // A sumResult above zero and one below zero get different styles; zero
                            // leaves the cell as the earlier steps set it.
                            if (line.parseResults.sumResult > 0) {
                                this.setStyle("-fx-base: #ADFF2F");
                            }
                            if (line.parseResults.sumResult < 0) {
                                this.setStyle("-fx-base: #FF6A6A");
                            }
                        }
                    });
                }
            }
        }));
    } // public void showVerifyResult(SAXHandler result)


    public void selectAll() {
        lv.getCheckModel().checkAll();
    } // public void selectAll()


    /**
     * Flips the check state at each index; for example, checked {0,2} of four entries becomes
     * {1,3}.
     */
    public void invertSelection() {
        for (int i = 0;i<lv.getCheckModel().getItemCount();i++) {
            if (lv.getCheckModel().isChecked(i)) {
                lv.getCheckModel().clearCheck(i);
            } else {
                lv.getCheckModel().check(i);
            }
        }
    } // public void invertSelection()


    /**
     * Empties the results and installs cells with no styling, replacing the factory set by
     * showVerifyResult; the items stay as they are.
     */
    public void resetList() {
        verifyResults.clear();
        lv.setCellFactory(listView -> new CheckBoxListCell<String>(lv::getItemBooleanProperty) {
            @Override
            public void updateItem (String item, boolean empty) {
                super.updateItem(item, empty);
            } // public void updateItem (String item, boolean empty)
        });
    } // public void resetList()


    /**
     * Clears the items in place without touching the results, after which getCheckedF returns an
     * empty list.
     */
    public void resetView () {
        ObservableList<String> items = lv.getItems();
        items.clear();
    } // public void resetView ()

    /**
     * Returns the checked paths in list order.
     */
    public List<String> getCheckedF() {
        List<String> r = new ArrayList<>();
        for (int i = 0;i<lv.getCheckModel().getItemCount();i++) {
            if (lv.getCheckModel().isChecked(i)) {
                r.add(lv.getCheckModel().getItem(i));
            }
        }

        return r;
    } // public List<String> getCheckedF()

    /**
     * Returns true for an empty list, because the loop finds no unchecked index.
     */
    public boolean isAllCheckedF() {
        boolean r =true;
        for (int i = 0;i<lv.getCheckModel().getItemCount();i++) {
            if (!lv.getCheckModel().isChecked(i)) {
                return false;
            }
        }

        return r;
    } // public boolean isAllCheckedF()

} // public class SelectList { ... }
