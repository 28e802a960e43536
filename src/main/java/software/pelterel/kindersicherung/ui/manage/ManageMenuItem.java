/*
 * Drawer profile entry with an extra description text; its setter returns the item so calls can be
 * chained.
 */
package software.pelterel.kindersicherung.ui.manage;

import com.mikepenz.materialdrawer.model.ProfileDrawerItem;

public class ManageMenuItem extends ProfileDrawerItem {
    protected String description;

    public ManageMenuItem setDescription(String description) {
        this.description = description;
        return this;
    }


    public String getDescription() {
        return description;
    }
}
