/*
 * Fragment base that uses the same host pattern as the dialog variant: the hosting activity must
 * implement ManagerProvider. It is kept only from onAttach to onDetach and supplies both the title
 * and the Manager.
 */
package software.pelterel.kindersicherung.ui.manage.fragment;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import software.pelterel.kindersicherung.manage.Manager;
import software.pelterel.kindersicherung.manage.ManagerProvider;

public class ManagerListFragment  extends Fragment
{
    private ManagerProvider host;

    @Override
    public void onDetach()
    {
        super.onDetach();
        host = null;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try
        {
            host = (ManagerProvider) activity;
        }
        catch (ClassCastException ignore)
        {
            // A host that is not a ManagerProvider stops the attach with a RuntimeException naming
            // its class.
            throw new RuntimeException(activity.getClass().getName() + " must implement ManagerProvider");
        }
    }

    /**
     * Requires the fragment to be attached, because host is null before onAttach and after
     * onDetach().
     */
    public String getTitle()
    {
        return host.getName();
    }

    public Manager getManager()
    {
        return host.getManager();
    }
}
