// Stand-in for the host's kd.bos.entity.datamodel.ListSelectedRowCollection.
package kd.bos.entity.datamodel;

import java.util.ArrayList;

/**
 * The rows chosen in a list.
 */
public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {
}
