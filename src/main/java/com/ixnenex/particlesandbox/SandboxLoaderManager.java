/*
 * Saves and loads sandbox files through an array of per-version loaders, indexed by format version
 * number. Saves always go through the loader at currentSandboxVersion, which starts at
 * CURRENT_SANDBOX_VERSION, into a file whose extension comes from that version: pjf at or above
 * MIN_JSON_FILE_VERSION, pid below it. Reads either take a version from the caller or first probe
 * the file with getSandboxFileVersion, then use that number as the array index. Every path is the
 * app files directory plus "/sandbox_data/" plus name.extension. The save methods cast the
 * controller to MainSandboxController, so they need that type.
 */
package com.ixnenex.particlesandbox;

import com.ixnenex.particlesandbox.engine.util.Color;
import com.ixnenex.particlesandbox.entities.Entity;
import com.ixnenex.particlesandbox.game_controllers.Controller;
import com.ixnenex.particlesandbox.game_controllers.MainSandboxController;
import com.ixnenex.particlesandbox.sandbox_io.SandboxLoader;
import com.ixnenex.particlesandbox.sandbox_io.SandboxLoader0;
import com.ixnenex.particlesandbox.sandbox_io.SandboxLoader1;
import com.ixnenex.particlesandbox.sandbox_io.SandboxLoader2;
import com.ixnenex.particlesandbox.util.JsonLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SandboxLoaderManager {

    private Controller controller;
    /**
     * The index is the file format version, so only versions 0, 1 and 2 can be served; any other
     * value, such as -1 from probing an empty file, indexes out of bounds.
     */
    private SandboxLoader[] sandboxLoaderArray;
    public static final String JSON_FILE_EXTENSION = "pjf";
    public static final char PARTICLE_DATA_NEW_LINE = '\n';
    /**
     * Name of a marker file in the root of the files directory; while it is absent,
     * verifyFileFormat wipes the sandbox directory.
     */
    public static final String PARTICLE_VERSION_VERIFIER_NAME = "version_check";
    /**
     * Versions at or above this are stored as JSON (pjf). It is also the fallback when a pjf
     * file's version cannot be parsed.
     */
    public static final int MIN_JSON_FILE_VERSION = 2;
    public static final int CURRENT_SANDBOX_VERSION = 2;
    /**
     * Picks the loader for every save and, through getFileExtension, the extension that saves
     * write to.
     */
    private int currentSandboxVersion;
    public static final char PARTICLE_BYTE_SEPARATOR = ' ';
    public static final String PARTICLE_FILE_EXTENSION = "pid";

    /**
     * Slot i holds the loader for version i, and all three share this manager's controller.
     */
    public SandboxLoaderManager(Controller controller) {
        this.controller = controller;
        this.sandboxLoaderArray = new SandboxLoader[3];
        sandboxLoaderArray[0] = new SandboxLoader0(controller);
        sandboxLoaderArray[1] = new SandboxLoader1(controller);
        sandboxLoaderArray[2] = new SandboxLoader2(controller);
        currentSandboxVersion = CURRENT_SANDBOX_VERSION;
    }

    /**
     * Saves the live sandbox under its current name. Particle data and framebuffer data go to the
     * same name.ext path, and only then is the controller marked saved with the version that was
     * written.
     */
    public void saveSandbox(){
        MainSandboxController controller = (MainSandboxController) this.controller;
        String fileName = controller.getSandboxName();
        saveParticleData(fileName);
        saveFramebufferData(fileName);
        controller.setSavedSandbox(true);
        controller.setSandboxVersion(currentSandboxVersion);
        // After a pjf save, a leftover pid file of the same name would still be listed by
        // listSandboxFiles, so it is removed and one file per name remains.
        if (getFileExtension(controller).equals(JSON_FILE_EXTENSION)){
            deleteOldFormat(fileName);
        }

    }

    /**
     * Saves from values passed in rather than read from the controller; the extension still comes
     * from the version held by the controller's manager. Unlike the no-argument form, it leaves
     * the controller's saved flag and version alone.
     */
    public void saveSandbox(int sandboxWidth, int sandboxHeight, int orientation, int[] particleArr, boolean[] fountainArr, byte[] framebufferBytes, String sandboxName, Color color, long dateCreated) {
        MainSandboxController controller = (MainSandboxController) this.controller;
        File newFile = new File(getTotalFilePath(sandboxName, getFileExtension(controller)));
        try {
            // createNewFile does nothing when the file already exists; an IOException is only
            // printed, and the loader still attempts the write.
            newFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        sandboxLoaderArray[currentSandboxVersion].saveSandboxParticleData(sandboxWidth, sandboxHeight, orientation, particleArr, fountainArr,
                getTotalFilePath(sandboxName, getFileExtension(controller)), color, dateCreated);
        saveFramebufferData(sandboxName, framebufferBytes);
        if (getFileExtension(controller).equals(JSON_FILE_EXTENSION)){
            deleteOldFormat(sandboxName);
        }
    }

    /**
     * Removes name.pid if it exists; the result of delete is not checked.
     */
    private void deleteOldFormat(String fileName){
        File oldFile = new File(getTotalFilePath(fileName, PARTICLE_FILE_EXTENSION));
        if (oldFile.exists()){
            oldFile.delete();
        }
    }

    /**
     * Collects width, height, orientation, creation date, the native particle and fountain arrays
     * and the background colour, then hands them all to the current loader.
     */
    private void saveParticleData(String fileName){
        MainSandboxController controller = (MainSandboxController) this.controller;
        int sandboxWidth = controller.getSandboxWidth();
        int sandboxHeight = controller.getSandboxHeight();
        int orientation = controller.getSandboxOrientation();
        // DATE_CREATED_NEVER means no creation date is set. A missing target file also starts a new date, so
        // saving under a new name gets the current time.
        if (controller.getSandboxDateCreated() == Constants.DATE_CREATED_NEVER || !new File(getTotalFilePath(fileName, getFileExtension(controller))).exists()){
            controller.setSandboxDateCreated(System.currentTimeMillis());
        }
        // Read back after the possible reset, so this is the value just stored when a new date was
        // assigned.
        long dateCreated = controller.getSandboxDateCreated();
        int[] particleArr = controller.getNativeMethods().getParticleArray();
        boolean[] fountainArr = controller.getNativeMethods().getFountainArray();
        File newFile = new File(getTotalFilePath(fileName, getFileExtension(controller)));
        try {
            newFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        float r = controller.getNativeMethods().getBackgroundColorRed();
        float g = controller.getNativeMethods().getBackgroundColorGreen();
        float b = controller.getNativeMethods().getBackgroundColorBlue();
        // The colour is rebuilt from the three float components reported by the native side.
        Color color = new Color(r,g,b);
        sandboxLoaderArray[currentSandboxVersion].saveSandboxParticleData(sandboxWidth, sandboxHeight, orientation, particleArr, fountainArr,
                getTotalFilePath(fileName,getFileExtension(controller)), color, dateCreated);
    }

    /**
     * Writes the controller's framebuffer pixels to the same path as the particle data; the loader
     * decides how both share the file.
     */
    private void saveFramebufferData(String fileName){
        MainSandboxController controller = (MainSandboxController) this.controller;
        ByteBuffer framebufferData = controller.getFramebufferPixelData();
        File newFile = new File(getTotalFilePath(fileName, getFileExtension(controller)));
        try {
            newFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        sandboxLoaderArray[currentSandboxVersion].saveFramebufferData(framebufferData,getTotalFilePath(fileName, getFileExtension(controller)));
    }

    /**
     * Wraps a byte array in a direct buffer for the loader. After put with 16 bytes, position is
     * 16; flip sets limit 16 and position 0, so the loader reads all 16 bytes instead of none.
     */
    private void saveFramebufferData(String fileName, byte[] framebufferData){
        ByteBuffer framebuffer = ByteBuffer.allocateDirect(framebufferData.length);
        framebuffer.put(framebufferData);
        ((Buffer) framebuffer).flip();
        MainSandboxController controller = (MainSandboxController) this.controller;
        sandboxLoaderArray[currentSandboxVersion].saveFramebufferData(framebuffer,getTotalFilePath(fileName, getFileExtension(controller)));
    }

    private void saveEntityData(String fileName){

    }

    /**
     * Two-argument readers probe the file's version first, which reads the file once more. The
     * three-argument overloads use the caller's version as given.
     */
    public int[] loadSandboxParticleData(String fileName, String fileExtension){
        int fileVersionCode = getSandboxFileVersion(fileName, fileExtension);
        return sandboxLoaderArray[fileVersionCode].loadSandboxParticleData(getTotalFilePath(fileName, fileExtension));
    }

    /**
     * Suited to callers that already know the version and want to skip the probe.
     */
    public int[] loadSandboxParticleData(String fileName, String fileExtension, int fileVersionCode){
        return sandboxLoaderArray[fileVersionCode].loadSandboxParticleData(getTotalFilePath(fileName, fileExtension));
    }

    public boolean[] loadSandboxFountainData(String fileName, String fileExtension){
        int fileVersionCode = getSandboxFileVersion(fileName, fileExtension);
        return sandboxLoaderArray[fileVersionCode].loadSandboxFountainData(getTotalFilePath(fileName, fileExtension));
    }

    public boolean[] loadSandboxFountainData(String fileName, String fileExtension,int fileVersionCode){
        return sandboxLoaderArray[fileVersionCode].loadSandboxFountainData(getTotalFilePath(fileName, fileExtension));
    }

    /**
     * For .pjf files the version is read from the JSON "version" field; a JSON error leaves it at
     * MIN_JSON_FILE_VERSION, so a JSON loader reads the file. For any other extension it is the
     * first byte of the file. A missing non-JSON file leaves the result at 0, and an empty one
     * gives -1 from read().
     */
    public int getSandboxFileVersion(String fileName, String fileExtension){
        int version = 0;
        if (fileExtension.equals(JSON_FILE_EXTENSION)){
            version = MIN_JSON_FILE_VERSION;
            String jsonString = JsonLoader.getJsonStringFromFile(getTotalFilePath(fileName, fileExtension));
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                version = jsonObject.getInt("version");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            try {
                File file = new File(getTotalFilePath(fileName, fileExtension));
                FileInputStream fileStream = new FileInputStream(file);
                version = fileStream.read();
                fileStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return version;
    }

    public int getSandboxOrientation(String fileName, String fileExtension){
        int fileVersionCode = getSandboxFileVersion(fileName, fileExtension);
        return sandboxLoaderArray[fileVersionCode].getSandboxOrientation(getTotalFilePath(fileName, fileExtension));
    }

    public int getSandboxOrientation(String fileName, String fileExtension, int fileVersionCode){
        return sandboxLoaderArray[fileVersionCode].getSandboxOrientation(getTotalFilePath(fileName, fileExtension));
    }

    public int getSandboxWidth(String fileName, String fileExtension){
        int version = getSandboxFileVersion(fileName, fileExtension);
        return sandboxLoaderArray[version].getSandboxWidth(getTotalFilePath(fileName, fileExtension));
    }

    public int getSandboxWidth(String fileName, String fileExtension, int version){
        return sandboxLoaderArray[version].getSandboxWidth(getTotalFilePath(fileName, fileExtension));
    }

    public int getSandboxHeight(String fileName, String fileExtension){
        int version = getSandboxFileVersion(fileName, fileExtension);
        return sandboxLoaderArray[version].getSandboxHeight(getTotalFilePath(fileName, fileExtension));
    }

    public int getSandboxHeight(String fileName, String fileExtension, int version){
        return sandboxLoaderArray[version].getSandboxHeight(getTotalFilePath(fileName, fileExtension));
    }

    public Color getBackgroundColor(String fileName, String fileExtension){
        int version = getSandboxFileVersion(fileName, fileExtension);
        return sandboxLoaderArray[version].getBackgroundColor(getTotalFilePath(fileName, fileExtension));
    }

    public Color getBackgroundColor(String fileName, String fileExtension, int version){
        return sandboxLoaderArray[version].getBackgroundColor(getTotalFilePath(fileName, fileExtension));
    }

    public byte[] getFramebufferData(String fileName, String fileExtension){
        int version = getSandboxFileVersion(fileName, fileExtension);
        return sandboxLoaderArray[version].getFramebufferData(getTotalFilePath(fileName, fileExtension));
    }

    public byte[] getFramebufferData(String fileName, String fileExtension, int version){
        return sandboxLoaderArray[version].getFramebufferData(getTotalFilePath(fileName, fileExtension));
    }

    public List<Entity> getEntityList(String fileName, String fileExtension){
        int version = getSandboxFileVersion(fileName, fileExtension);
        return sandboxLoaderArray[version].getEntityList(getTotalFilePath(fileName, fileExtension));
    }

    public List<Entity> getEntityList(String fileName, String fileExtension, int version){
        getSandboxFileVersion(fileName, fileExtension);
        return sandboxLoaderArray[version].getEntityList(getTotalFilePath(fileName, fileExtension));
    }

    public long getDateCreated(String fileName, String fileExtension){
        int version = getSandboxFileVersion(fileName, fileExtension);
        return sandboxLoaderArray[version].getDateCreated(getTotalFilePath(fileName, fileExtension));
    }

    public long getDateCreated(String fileName, String fileExtension, int version){
        return sandboxLoaderArray[version].getDateCreated(getTotalFilePath(fileName, fileExtension));
    }

    public long getDateModified(String fileName, String fileExtension){
        int version = getSandboxFileVersion(fileName, fileExtension);
        return sandboxLoaderArray[version].getDateModified(getTotalFilePath(fileName, fileExtension));
    }

    public long getDateModified(String fileName, String fileExtension, int version){
        return sandboxLoaderArray[version].getDateModified(getTotalFilePath(fileName, fileExtension));
    }

    /**
     * Has only a versioned form, so the caller must supply the version, for example from
     * getSandboxFileVersion.
     */
    public Sandbox getSandbox(String fileName, String fileExtension, int version){
        return sandboxLoaderArray[version].getSandbox(getTotalFilePath(fileName, fileExtension));
    }

    /**
     * Returns bare names with extensions, mixing pid and pjf files, or null when the directory
     * does not exist.
     */
    public String[] listSandboxFiles(){
        File directory = new File(getFileDirectory());
        return directory.list();
    }

    /**
     * Ends in a slash so that getTotalFilePath can append name.extension directly.
     */
    public String getFileDirectory(){
        return controller.getWindowFragment().getContext().getFilesDir() + "/sandbox_data/";
    }

    /**
     * For example, "beach" and "pjf" give "beach.pjf".
     */
    public String getFileName(String sandboxName, String extension){
        return sandboxName + "." + extension;
    }

    /**
     * Runs the wipe at most once per install: when the marker is missing, every entry in
     * sandbox_data is deleted and the marker is created, so later calls do nothing. The marker
     * sits outside sandbox_data, so the loop never deletes it.
     */
    public void verifyFileFormat(){
        File test = new File(controller.getWindowFragment().getContext().getFilesDir() + "/" + PARTICLE_VERSION_VERIFIER_NAME);
        if (!test.exists()){
            String[] fileNameArr = listSandboxFiles();
            // list() yields null when the sandbox directory does not exist yet
            if (fileNameArr != null) {
                for(String fileName : fileNameArr){
                    File file = new File(getFileDirectory() + fileName);
                    file.delete();
                }
            }
            try {
                // If the marker cannot be created, the next call wipes the directory again.
                test.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Must stay within 0..2, because saves use it to index the loader array; it also switches the
     * save extension.
     */
    public void setCurrentSandboxVersion(int version) {
        this.currentSandboxVersion = version;
    }

    public int getCurrentSandboxVersion() {
        return this.currentSandboxVersion;
    }

    /**
     * With files directory F, "beach" and "pjf" give F + "/sandbox_data/beach.pjf".
     */
    public String getTotalFilePath(String fileName, String fileExtension) {
        return getFileDirectory() + getFileName(fileName, fileExtension);
    }

    /**
     * Reads the version from the manager held by the controller, not from this instance. Version 2
     * gives pjf and version 1 gives pid.
     */
    public static String getFileExtension(MainSandboxController controller) {
        return (controller.getSandboxLoaderManager().getCurrentSandboxVersion() >= MIN_JSON_FILE_VERSION)
                ? JSON_FILE_EXTENSION : PARTICLE_FILE_EXTENSION;
    }

    /**
     * Same rule for an explicit version: 0 and 1 give pid, 2 gives pjf.
     */
    public static String getFileExtension(int version){
        return (version >= MIN_JSON_FILE_VERSION) ? JSON_FILE_EXTENSION : PARTICLE_FILE_EXTENSION;
    }
}
