/*
 * Dialog card for one saved sandbox that shows its name, width, height and a preview bitmap, and
 * offers Load, Delete and Cancel. On first creation the metadata and RGBA preview bytes are taken
 * from the arguments and kept in a LoadSandboxCardViewModel, so recreation reuses them without
 * decoding again. Load pauses the simulation through the native methods and reads the sandbox's
 * parts through the controller's SandboxLoaderManager. It then packs them into a bundle for a new
 * GameWindowFragment and switches to it. Delete asks for confirmation, removes the file under the
 * app's files directory and, when an onDelete callback is set, runs it and closes the card.
 */
package com.ixnenex.particlesandbox.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.ixnenex.particlesandbox.R;
import com.ixnenex.particlesandbox.SandboxLoaderManager;
import com.ixnenex.particlesandbox.SandboxMetaData;
import com.ixnenex.particlesandbox.engine.util.Color;
import com.ixnenex.particlesandbox.game_controllers.MainSandboxController;
import com.ixnenex.particlesandbox.util.SandboxUtil;
import com.ixnenex.particlesandbox.viewmodels.LoadSandboxCardViewModel;
import com.ixnenex.particlesandbox.views.FadeButton;
import com.ixnenex.particlesandbox.views.SandboxViewer;
import com.ixnenex.particlesandbox.windows.ControllerWindowFragment;
import com.ixnenex.particlesandbox.windows.GameWindowFragment;

import java.io.File;

public class LoadSandboxCardDialogFragment extends EngineDialogFragment
{
    private LoadSandboxCardViewModel model;
    /**
     * Optional callback run after a successful delete. As a plain field it is not kept when the
     * system recreates the fragment.
     */
    private Runnable onDelete;

    public LoadSandboxCardDialogFragment()
    {
        // The framework rebuilds fragments through this public no-argument constructor, so state
        // must come from the arguments, not from constructor parameters.
        this.onDelete = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.model = ViewModelProviders.of(this).get(LoadSandboxCardViewModel.class);

        // The view model is empty only on first creation. The bitmap is then built with the width
        // and height from the parsed metadata.
        if (this.model.getSandboxMetaData() == null)
        {
            /* Parse arguments */
            Bundle bundle = this.getArguments();
            SandboxMetaData sandboxMetaData = this.parseArgumentMetaData(bundle);
            this.model.setSandboxMetaData(sandboxMetaData);

            /* Set bitmap */
            Bitmap sandboxBitmap = this.parseArgumentBitmapData(bundle,
                    sandboxMetaData.getSandboxWidth(), sandboxMetaData.getSandboxHeight());
            this.model.setSandboxBitmap(sandboxBitmap);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.content_sandbox_load_card, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        /* Show the sandbox details and preview bitmap */
        this.updateViewData(view, this.model.getSandboxMetaData(), this.model.getSandboxBitmap());

        FadeButton buttonDelete = view.findViewById(R.id.buttonDelete);

        buttonDelete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Delete opens a confirmation first; nothing is removed until its positive button
                // is tapped.
                LoadSandboxCardDialogFragment.this.deleteSandbox(LoadSandboxCardDialogFragment.this.model.getSandboxMetaData());
            }
        });

        FadeButton buttonLoad = view.findViewById(R.id.buttonLoad);

        buttonLoad.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The active window fragment must be a ControllerWindowFragment holding a
                // MainSandboxController; the casts throw otherwise.
                ControllerWindowFragment windowFragment = (ControllerWindowFragment)
                        LoadSandboxCardDialogFragment.this.getEngineActivity().getWindowFragment();

                MainSandboxController mainSandboxController = (MainSandboxController) windowFragment.getController();
                // The simulation is paused before the sandbox data is read and the window is
                // switched.
                mainSandboxController.getNativeMethods().setPaused(true);
                LoadSandboxCardDialogFragment.this.loadSandbox(LoadSandboxCardDialogFragment.this.model.getSandboxMetaData());

                dismiss();
            }
        });

        FadeButton buttonCancel = view.findViewById(R.id.buttonCancel);

        buttonCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dismiss();
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();

        int size = getResources().getDimensionPixelSize(R.dimen.load_sandbox_dialog_size);

        // Portrait fixes the card's width at load_sandbox_dialog_size with a wrapped height;
        // landscape fixes the height instead.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            getDialog().getWindow().setLayout(size, ViewGroup.LayoutParams.WRAP_CONTENT);
        else
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, size);
    }

    private SandboxMetaData parseArgumentMetaData(Bundle bundle)
    {
        // The keys must match those the caller put in the arguments. For a missing key, getInt
        // gives 0 and getString gives null.
        SandboxMetaData sandboxMetaData = new SandboxMetaData();

        sandboxMetaData.setSandboxName(bundle.getString("sandbox_name"));

        sandboxMetaData.setSandboxExtension(bundle.getString("sandbox_extension"));

        sandboxMetaData.setSandboxVersion(bundle.getInt("sandbox_version"));

        sandboxMetaData.setSandboxWidth(bundle.getInt("sandbox_width"));

        sandboxMetaData.setSandboxHeight(bundle.getInt("sandbox_height"));

        return sandboxMetaData;
    }

    private Bitmap parseArgumentBitmapData(Bundle bundle, int width, int height)
    {
        // Reads getArguments() directly, which is the same bundle the caller passes in. The array
        // must hold four bytes per pixel in R, G, B, A order and width*height pixels: a 2x2
        // sandbox gives 16 bytes and 4 ARGB ints. A length not divisible by four throws
        // ArrayIndexOutOfBoundsException on the last group, and too few pixels make createBitmap
        // throw.
        byte[] rgbaBuffer = getArguments().getByteArray("sandbox_bitmap");

        int[] argbBuffer = new int[rgbaBuffer.length / 4];

        for (int rgbaIndex = 0; rgbaIndex < rgbaBuffer.length; rgbaIndex += 4)
        {
            Color color = new Color(rgbaBuffer[rgbaIndex], rgbaBuffer[rgbaIndex + 1],
                rgbaBuffer[rgbaIndex + 2], rgbaBuffer[rgbaIndex + 3]);

            // Each group of four becomes one int at index rgbaIndex / 4, since this createBitmap
            // overload takes packed ARGB ints.
            argbBuffer[rgbaIndex / 4] = color.asARGB();
        }

        return Bitmap.createBitmap(argbBuffer, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Runs on every view creation, including after recreation, using the view model's kept values.
     */
    private void updateViewData(View view, SandboxMetaData sandboxMetaData, Bitmap bitmap)
    {
        TextView textViewSandboxName = view.findViewById(R.id.textViewSandboxName);
        textViewSandboxName.setText(sandboxMetaData.getSandboxName());

        String labelWidth = getResources().getString(R.string.width);
        TextView textViewSandboxWidth = view.findViewById(R.id.textViewSandboxWidth);
        // Each label is the localized string, a colon and the number; a width of 200 is shown as
        // the width label followed by ": 200".
        textViewSandboxWidth.setText(labelWidth + ": " + sandboxMetaData.getSandboxWidth());

        String labelHeight = getResources().getString(R.string.height);
        TextView textViewSandboxHeight = view.findViewById(R.id.textViewSandboxHeight);
        textViewSandboxHeight.setText(labelHeight + ": " + sandboxMetaData.getSandboxHeight());

        SandboxViewer sandboxViewer = view.findViewById(R.id.sandboxViewer);
        sandboxViewer.bufferSandboxData(bitmap);
    }

    /**
     * Every piece of the sandbox is read from the loader manager by name and extension, then
     * passed to the game window as arguments.
     */
    private void loadSandbox(SandboxMetaData sandboxMetaData)
    {
        String sandboxName = sandboxMetaData.getSandboxName();
        String sandboxExtension = sandboxMetaData.getSandboxExtension();
        int sandboxVersion = sandboxMetaData.getSandboxVersion();
        int sandboxWidth = sandboxMetaData.getSandboxWidth();
        int sandboxHeight = sandboxMetaData.getSandboxHeight();

        ControllerWindowFragment windowFragment = (ControllerWindowFragment)
                this.getEngineActivity().getWindowFragment();

        MainSandboxController mainSandboxController = (MainSandboxController) windowFragment.getController();
        SandboxLoaderManager sandboxLoaderManager = mainSandboxController.getSandboxLoaderManager();

        /* Load sandbox orientation */
        int sandboxOrientation = sandboxLoaderManager.getSandboxOrientation(sandboxName, sandboxExtension);

        /* Load sandbox background color */
        Color background = sandboxLoaderManager.getBackgroundColor(sandboxName, sandboxExtension);

        /* Load sandbox entities */
        sandboxLoaderManager.getEntityList(sandboxName, sandboxExtension);

        /* Load sandbox date created */
        long dateCreatedMillis = sandboxLoaderManager.getDateCreated(sandboxName, sandboxExtension);

        /* Load sandbox date modified */
        long dateModifiedMillis = sandboxLoaderManager.getDateModified(sandboxName, sandboxExtension);

        /* Load sandbox particle data */
        int[] sandboxParticleData = sandboxLoaderManager.loadSandboxParticleData(sandboxName, sandboxExtension);

        /* Load sandbox fountain data */
        boolean[] sandboxFountainData = sandboxLoaderManager.loadSandboxFountainData(sandboxName, sandboxExtension);

        /* Create the game fragment and switch to it */
        GameWindowFragment gameWindowFragment = new GameWindowFragment();

        Bundle bundle = new Bundle();

        bundle.putInt("sandbox_width", sandboxWidth);
        bundle.putInt("sandbox_height", sandboxHeight);
        bundle.putInt("sandbox_orientation", sandboxOrientation);
        // The background color travels as a packed ARGB int and the two dates as millisecond
        // longs.
        bundle.putInt("sandbox_background_color", background.asARGB());
        bundle.putString("sandbox_name", sandboxName);
        bundle.putInt("sandbox_version", sandboxVersion);
        bundle.putIntArray("sandbox_particle_data", sandboxParticleData);
        bundle.putBooleanArray("sandbox_fountain_data", sandboxFountainData);
        bundle.putLong("sandbox_date_created", dateCreatedMillis);
        bundle.putLong("sandbox_date_modified", dateModifiedMillis);

        gameWindowFragment.setArguments(bundle);

        // The stored sandbox orientation is mapped to a screen orientation through SandboxUtil,
        // and switchWindows receives it along with the new fragment.
        int screenOrientation = SandboxUtil.getOrientationFromSandbox(sandboxOrientation);

        windowFragment.switchWindows(gameWindowFragment, screenOrientation);
    }

    private void deleteSandbox(final SandboxMetaData sandboxMetaData)
    {
        // The alert is built on the hosting activity, so it is a separate dialog from this card.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());

        String confirmMessage = this.getActivity().getResources().getString(R.string.delete_confirm);
        String positiveMessage = this.getActivity().getResources().getString(R.string.yes);
        String negativeMessage = this.getActivity().getResources().getString(R.string.no);

        builder.setMessage(confirmMessage);

        builder.setPositiveButton(positiveMessage, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                File folder = LoadSandboxCardDialogFragment.this.getActivity().getFilesDir();

                // Example: the name park with the extension dat deletes sandbox_data/park.dat
                // inside getFilesDir().
                String sandboxPath = "sandbox_data/" + sandboxMetaData.getSandboxName() + "."
                    + sandboxMetaData.getSandboxExtension();

                File file = new File(folder, sandboxPath);

                boolean result = file.delete();

                // A failed delete leaves both dialogs as they are. After a successful one, the
                // card is dismissed only when onDelete is set, and only after that callback runs.
                if (result)
                {
                    if (LoadSandboxCardDialogFragment.this.onDelete != null)
                    {
                        LoadSandboxCardDialogFragment.this.onDelete.run();

                        LoadSandboxCardDialogFragment.this.dismiss();
                    }
                }
            }
        });

        // Saying no closes this card as well as the confirmation alert.
        builder.setNegativeButton(negativeMessage, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                // User cancelled the dialog
                LoadSandboxCardDialogFragment.this.dismiss();
            }
        });

        builder.show();
    }

    public Runnable getOnDelete()
    {
        return onDelete;
    }

    public void setOnDelete(Runnable onDelete)
    {
        this.onDelete = onDelete;
    }
}
