/*
 * Receives the chosen filter values as strings, or a request to clear them.
 */
package adt14.rbs.com.lunasin.ui.history.filter;

public interface FilterCallback {
    void filterResult(String start_date,String end_date,String status,String id_pel);
    void resetFilter();
}
