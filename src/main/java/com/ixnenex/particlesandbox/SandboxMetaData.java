/*
 * Holds the descriptive values of one saved sandbox (name, extension, format version, size,
 * creation and modification times) as plain mutable fields, each with a getter and setter. Nothing
 * is validated, and unset fields keep Java defaults, null or 0.
 */
package com.ixnenex.particlesandbox;

public class SandboxMetaData {
    private String sandboxName;
    private String sandboxExtension;
    /**
     * Together with name and extension, this matches the parameters of the versioned
     * SandboxLoaderManager readers, which skip probing the file.
     */
    private int sandboxVersion;
    private int sandboxWidth;
    private int sandboxHeight;
    private long dateCreated;
    private long dateModified;

    public String getSandboxName() {
        return sandboxName;
    }

    public void setSandboxName(String sandboxName) {
        this.sandboxName = sandboxName;
    }

    public String getSandboxExtension() {
        return sandboxExtension;
    }

    public void setSandboxExtension(String sandboxExtension) {
        this.sandboxExtension = sandboxExtension;
    }

    public int getSandboxVersion() {
        return sandboxVersion;
    }

    public void setSandboxVersion(int sandboxVersion) {
        this.sandboxVersion = sandboxVersion;
    }

    public int getSandboxWidth() {
        return sandboxWidth;
    }

    public void setSandboxWidth(int sandboxWidth) {
        this.sandboxWidth = sandboxWidth;
    }

    public int getSandboxHeight() {
        return sandboxHeight;
    }

    public void setSandboxHeight(int sandboxHeight) {
        this.sandboxHeight = sandboxHeight;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(long dateCreated) {
        this.dateCreated = dateCreated;
    }

    public long getDateModified() {
        return dateModified;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }
}
