package com.ixnenex.particlesandbox.panels;

import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.ixnenex.particlesandbox.PanelManager;
import com.ixnenex.particlesandbox.R;
import com.ixnenex.particlesandbox.engine.activities.EngineActivity;
import com.ixnenex.particlesandbox.game_controllers.MainSandboxController;
import com.ixnenex.particlesandbox.windows.ControllerWindowFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An abstract class used to implement Panels which load items into themselves in a horizontal or vertical row, such as PanelMenu.
 * This class reads the title and icon arrays with the set ids and dynamically loads items onto a row or column of Buttons.
 * Subclasses must set the title and icon array ids.
 * @see "PanelMenu.java"
 */
public abstract class PanelButtonRow extends Panel
{
    /**
     * The values that LinearLayout.getOrientation() returns.
     */
    private static final int ORIENTATION_HORIZONTAL = LinearLayout.HORIZONTAL;
    private static final int ORIENTATION_VERTICAL = LinearLayout.VERTICAL;

    /**
     * The id of the array title that will be shown on the button panel.
     */
    private int titleArrayId;

    /**
     * The id of the array icon that will be shown on the button panel.
     */
    private int iconArrayId;

    /**
     * -1 marks an unset array, and onViewCreated builds no buttons until a subclass sets the title
     * array id.
     */
    public PanelButtonRow()
    {
        titleArrayId = -1;
        iconArrayId = -1;
    }

    /**
     * Deselects the icons of the given layer and colors the icon of the given button as selected if the Panel in the activated layer is of the given class.
     * @param buttonActionItem View
     * @param activatedClass Class
     * @param activatedLayerId int
     * @param deactivatedLayerId int
     */
    protected void setButtonActive(View buttonActionItem, Class activatedClass, int activatedLayerId, final int deactivatedLayerId)
    {
        // The hosting activity must be an EngineActivity. Icons in deactivatedLayerId are cleared
        // before this button is recoloured.
        EngineActivity engineActivity = ((EngineActivity) getActivity());
        PanelManager.deselectIcons(engineActivity, deactivatedLayerId);
        Panel inspectedPanel = PanelManager.getPanel(engineActivity, activatedLayerId);
        ImageView imageView = buttonActionItem.findViewById(R.id.imageViewActionIcon);
        // The button gets the selected colour only while the activated layer holds an instance of
        // activatedClass, so a toggle that removed the panel leaves the icon white.
        int colorId = activatedClass.isInstance(inspectedPanel) ? R.color.iconSelected : R.color.white;
        imageView.setColorFilter(ContextCompat.getColor(getContext(), colorId), PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.content_panel_button_row, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Only the title id is checked here. Once it is set, the icon array id must also name a
        // valid array, because inflateArray reads both.
        if (titleArrayId > -1)
        {
            EngineActivity engineActivity = (EngineActivity) getActivity();
            ControllerWindowFragment windowFragment = ((ControllerWindowFragment) engineActivity.getWindowFragment());
            MainSandboxController controller = (MainSandboxController) windowFragment.getController();
            inflateArray(controller);
        }
    }

    /**
     * Called when a button is instantiated by the class. Listeners should be added here and attached to the button.
     * For instance, PanelMenu shows different Panels depending on the title of the button.
     */
    abstract void onButtonCreate(String buttonActionItemTitle, View buttonActionItem);

    /**
     * Loads each item with the given index in iconArray and titleArray in this fragment, loading in a single row.
     */
    private void inflateArray(final MainSandboxController controller)
    {
        // The title array sets the button count, and the icon array needs an entry at every title
        // index.
        final String[] titleArray = getResources().getStringArray(getTitleArrayId());
        final TypedArray iconArray = getResources().obtainTypedArray(getIconArrayId());
        final LinearLayout linearLayout = getView().findViewById(R.id.linearLayoutButtons);
        final int length = titleArray.length;
        final View[] buttonActionItemArray = new View[length];

        // add each button item
        for (int i = 0; i < length; i++)
        {
            final int idx = i;
            Runnable buttonCreator = new Runnable()
            {
                @Override
                public void run()
                {
                    // reverse the index so the buttons are stored in reverse order
                    int reversedIndex = length - 1 - idx;
                    // Buttons are built in title order but stored reversed, so the first title is
                    // added to the row last. With 3 titles, title 0 goes to slot 2 and title 2 to
                    // slot 0.
                    buttonActionItemArray[reversedIndex] = constructButtonActionItem(titleArray[idx], iconArray.getDrawable(idx));
                }
            };

            buttonCreator.run();
        }
        // The buttons hold their drawables, so the typed array goes back to the pool.
        iconArray.recycle();

        // get the amount of PanelMenuItems to put onto a row
        final int actionItemsPerRow = getResources().getInteger(R.integer.tool_action_items_per_row);

        // add shadow buttons that aren't displayed on screen. these are spaces in order to properly align an incomplete row
        int lenShadow = actionItemsPerRow - titleArray.length;
        final List<View> shadowButtonList = Collections.synchronizedList(new ArrayList<View>());
        // With 5 items per row and 3 titles, 2 spaces are added. With as many titles as slots or
        // more, lenShadow is 0 or negative and no spaces are added.
        for (int i = 0; i < lenShadow; i++)
        {
            Runnable shadowCreator = new Runnable()
            {
                @Override
                public void run()
                {
                    shadowButtonList.add(constructShadowButtonActionItem());
                }
            };

            shadowCreator.run();
        }

        // add all shadow buttons immediately
        for (View shadowButtonActionItem : shadowButtonList)
        {
            // Spaces go in before the buttons, so an incomplete row is padded at its start and the
            // buttons sit at its end.
            linearLayout.addView(shadowButtonActionItem);
        }

        // add all buttons in the buttonActionItemList to the LinearLayout with weight
        int widthVal = linearLayout.getOrientation() == ORIENTATION_HORIZONTAL ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
        // The size along the orientation is 0 so that weight alone splits the row. Buttons and
        // spaces all have weight 1, which gives equal slots.
        int heightVal = linearLayout.getOrientation() == ORIENTATION_HORIZONTAL ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;

        for (int i = 0; i < length; i++)
        {
            linearLayout.addView(buttonActionItemArray[i], new LinearLayout.LayoutParams(widthVal, heightVal, 1));
        }
    }

    private View constructShadowButtonActionItem()
    {
        // set the layout params up to weight and equal size
        LinearLayout.LayoutParams shadowLayoutParams = new LinearLayout.LayoutParams(0, 0, 1);

        // an empty space acts as a placeholder on the row
        Space space = new Space(getContext());
        space.setLayoutParams(shadowLayoutParams);
        return space;
    }

    /**
     * Builds one button and hands it to onButtonCreate before it is attached to any parent.
     */
    private View constructButtonActionItem(String buttonActionItemTitle, Drawable buttonActionItemIcon)
    {
        LayoutInflater inflater = getLayoutInflater();
        // With a null root, the item's own XML layout params are not applied; params are supplied
        // when it is added to the row.
        View buttonActionItem = inflater.inflate(R.layout.button_action_item, null);

        // construct views
        ImageView imageViewActionIcon = buttonActionItem.findViewById(R.id.imageViewActionIcon);
        if (buttonActionItemIcon != null)
        {
            // A null icon keeps whatever image the item layout defines.
            imageViewActionIcon.setImageDrawable(buttonActionItemIcon);
        }

        // allow callbacks to add listeners
        onButtonCreate(buttonActionItemTitle, buttonActionItem);

        return buttonActionItem;
    }

    public int getTitleArrayId()
    {
        return titleArrayId;
    }

    public void setTitleArrayId(int titleArrayId)
    {
        this.titleArrayId = titleArrayId;
    }

    public int getIconArrayId()
    {
        return iconArrayId;
    }

    public void setIconArrayId(int iconArrayId)
    {
        this.iconArrayId = iconArrayId;
    }
}
