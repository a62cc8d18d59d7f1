package com.ixnenex.particlesandbox.sandbox_io;

import com.ixnenex.particlesandbox.Constants;
import com.ixnenex.particlesandbox.Sandbox;
import com.ixnenex.particlesandbox.engine.util.Color;
import com.ixnenex.particlesandbox.entities.Entity;
import com.ixnenex.particlesandbox.game_controllers.Controller;
import com.ixnenex.particlesandbox.game_controllers.MainSandboxController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

//--------------------------------------------------------------------------------
// Load a sandbox of version 1. Updated to have background color.
//--------------------------------------------------------------------------------
public class SandboxLoader1 extends SandboxLoader {
	
	//---------------------------------------------------------------------------------------------
	public SandboxLoader1(Controller controller) {
		// File layout: version[1], width lo/hi + '\n'[3], height lo/hi + '\n'[3], orientation[1],
		// background RGB[3], particles[3 per cell], fountains[1 per cell].
		super(controller);
	}
	
	//---------------------------------------------------------------------------------------------
	//Save particle data to a file.
	//---------------------------------------------------------------------------------------------
	@Override public void saveSandboxParticleData(int width, int height, int orient, int[] particles, boolean[] fountains, String path, Color bgColor, long dateCreated) {
		try (FileOutputStream out = new FileOutputStream(path)) {
				
			//VERSION
			out.write(((MainSandboxController)getController()).getSandboxLoaderManager().getCurrentSandboxVersion());
				
			//WIDTH & HEIGHT[2 bytes]
			out.write(width & 0xFF);
			// Little-endian with a newline separator; height 256 is written as 0x00, 0x01, '\n'.
			out.write((width >>8) & 0xFF);
			out.write('\n');	
			out.write(height & 0xFF);
			out.write((height >>8) & 0xFF);
			out.write('\n');	
				
			//ORIENTATION[1 byte]
			out.write(orient);
				
			//BACKGROUND COLOR[3 bytes]
			int red = (int) (255*bgColor.getRed());
			int green = (int) (255*bgColor.getGreen());
			int blue = (int) (255*bgColor.getBlue());
			out.write(red);
			out.write(green);
			out.write(blue);
				
			//STATS[2 bytes material + 1 extra byte]
			//Save sandbox particle data.
			byte[] buffer = new byte[particles.length*3];
			for (int i = 0; i < particles.length; ++i) {
				int p = particles[i];
				int j = i*3;
				buffer[j] = (byte) (p & 0xFF);
				buffer[j+1] = (byte) ((p >> 8)&0xFF);
				buffer[j+2] = ' ';
			}
			out.write(buffer);
				
			//Save sandbox fountain data.
			buffer = new byte[fountains.length];
			for (int i = 0; i < fountains.length; ++i) {
				buffer[i] = (byte) ((fountains[i]) ? 1 : 0);
			}
			out.write(buffer);
		} catch (FileNotFoundException fnfe) { fnfe.printStackTrace();
		} catch (IOException ie) { ie.printStackTrace(); }
	}
	
	//---------------------------------------------------------------------------------------------
	//Load a sandbox back into memory, given a filename.
	//---------------------------------------------------------------------------------------------
	@Override public int[] loadSandboxParticleData(String path) {
		//Sandbox dimensions.
		int width = getSandboxWidth(path);
		int height = getSandboxHeight(path);
		
		//Get particle data.
		int[] particleMap = new int[0];
		try (FileInputStream fis = new FileInputStream(path)) {
			fis.skip(1);			//Skip version;
			fis.skip(6);			//Skip dimensions.
			fis.skip(1);			//Skip orientation.
			// The particle block starts at byte 11, after the 3 color bytes.
			fis.skip(3);			//Skip color.
			
			//Get particles and create sandbox.
			int size = width*height*3;
			byte[] buffer = new byte[size];
			fis.read(buffer);
			particleMap = new int[width * height];
			for (int i = 0; i < size; i += 3) {
				// Cell i is bytes 3i (low) and 3i+1 (high); the filler byte is ignored.
				int p = (buffer[i] & 0xFF) | ((buffer[i+1] & 0xFF) << 8);
				particleMap[i / 3] = p;
			}
		} catch (FileNotFoundException e) { e.printStackTrace();
		} catch (IOException e) { e.printStackTrace(); }
		// Empty array when the file can't be opened.
		return particleMap;
	}
	
	//---------------------------------------------------------------------------------------------
	//Load a sandbox's fountain data.
	//---------------------------------------------------------------------------------------------
	@Override public boolean[] loadSandboxFountainData(String path) {
		//Get the sandbox's dimensions.
		int width = getSandboxWidth(path);
		int height = getSandboxHeight(path);
		
		//Load fountain data.
		boolean[] fountains = new boolean[0];
		try (FileInputStream fis = new FileInputStream(path)) {
			fis.skip(1);			//Skip version;
			fis.skip(6);			//Skip dimensions.
			fis.skip(1);			//Skip orientation.
			fis.skip(3);			//Skip color.
			
			//Skip the particle data segment.
			int size = width * height;
			// Fountain flags start at byte 11 + 3*width*height.
			fis.skip(size*3);
			
			//Read the fountain flags.
			byte[] buffer = new byte[size];
			fis.read(buffer);
			fountains = new boolean[size];
			for (int i = 0; i < size; ++i) {
				// Any positive byte counts as a fountain.
				fountains[i] = (buffer[i] > 0);
			}
		} catch (FileNotFoundException e) { e.printStackTrace();
		} catch (IOException e) { e.printStackTrace(); }
		return fountains;
	}
	
	//---------------------------------------------------------------------------------------------
	//Get sandbox orientation (location, in header of sandbox file).
	//---------------------------------------------------------------------------------------------
	@Override public int getSandboxOrientation(String path) {
		int orientation = 0;
		try (FileInputStream fis = new FileInputStream(path)) {
			fis.skip(1);			//Skip version byte.
			// The orientation byte sits at offset 7, before the color bytes.
			fis.skip(6);			//Skip dimensions.
			orientation = fis.read();
		} catch (FileNotFoundException e) { e.printStackTrace(); }
		catch (IOException e) {	e.printStackTrace(); }
		return orientation;
	}
	
	//---------------------------------------------------------------------------------------------
	//Get the width of a sandbox from file.
	//---------------------------------------------------------------------------------------------
	@Override public int getSandboxWidth(String path) {
		int width = 0;
		try (FileInputStream fis = new FileInputStream(path)) {
			fis.skip(1);			//Skip version byte
			int w0 = fis.read();
			int w1 = fis.read();
			// Width is at bytes 1-2, little-endian; 0 if the file can't be opened.
			width = w0 | (w1 << 8);
		} catch (FileNotFoundException e) { e.printStackTrace();
		} catch (IOException e) {	e.printStackTrace(); }
		return width;
	}
	
	//---------------------------------------------------------------------------------------------
	//Get the height of a sandbox from file.
	//---------------------------------------------------------------------------------------------
	@Override public int getSandboxHeight(String path) {
		int height = 0;
		try (FileInputStream fis = new FileInputStream(path)) {
			fis.skip(1);			//Skip version byte
			fis.skip(3);			//Skip width bytes.
			int h0 = fis.read();
			int h1 = fis.read();
			// Height is at bytes 4-5, after the width bytes and their separator.
			height = h0 | (h1 << 8);
		} catch (FileNotFoundException e) { e.printStackTrace();
		} catch (IOException e) {	e.printStackTrace(); }
		return height;
	}
	
	//---------------------------------------------------------------------------------------------
	//Get the background color of a sandbox from file.
	//---------------------------------------------------------------------------------------------
	@Override public Color getBackgroundColor(String path) {
		// Returned unchanged when the file can't be opened.
		Color c = Constants.DEFAULT_BACKGROUND_COLOR;
		try (FileInputStream fis = new FileInputStream(path)) {
			fis.skip(1);			//Skip version byte
			fis.skip(6);			//Skip dimensions.
			fis.skip(1);			//Skip orientation.
			
			//Get color, scaled from 0 -> 1.
			float r = fis.read() / 255.0f;
			float g = fis.read() / 255.0f;
			float b = fis.read() / 255.0f;
			
			c = new Color(r, g, b);
		} catch (FileNotFoundException e) { e.printStackTrace();
		} catch (IOException e) {	e.printStackTrace(); }
		return c;
	}
	
	//---------------------------------------------------------------------------------------------
	//Build RGBA framebuffer data from the colors of the sandbox's particles.
	//---------------------------------------------------------------------------------------------
	@Override public byte[] getFramebufferData(String path) {
		//Split the file name into its parts.
		File f = new File(path);
		// The file name must contain a dot; s[0] is the name and s[1] the extension.
		String[] s = f.getName().split("\\.");
		
		//Load particle data.
		MainSandboxController controller = (MainSandboxController) getController();
		int[] particleData = controller.getSandboxLoaderManager().loadSandboxParticleData(s[0], s[1]);

		//Set background color.
		Color bgColor = controller.getSandboxLoaderManager().getBackgroundColor(s[0], s[1]);
		// Side effect: the native background color is set from the file's color.
		controller.getNativeMethods().updateBackgroundColor(bgColor.getRed(), bgColor.getGreen(), bgColor.getBlue());
		
		//Set rgba for texture.
		byte[] buffer = new byte[particleData.length * 4];
		for (int i = 0; i < particleData.length; ++i) {
			int p = particleData[i];
			int r = controller.getNativeMethods().getParticleColorRed(p);
			int g = controller.getNativeMethods().getParticleColorGreen(p);
			int b = controller.getNativeMethods().getParticleColorBlue(p);
			buffer[i * 4] = (byte) r;
			buffer[i * 4 + 1] = (byte) g;
			buffer[i * 4 + 2] = (byte) b;
			// Alpha is always fully opaque; the buffer holds 4 bytes per cell.
			buffer[i * 4 + 3] = (byte) 0xFF;
		}
		return buffer;
	}
	
	//---------------------------------------------------------------------------------------------
	@Override public long getDateCreated(String path) { return 0; }
	@Override public long getDateModified(String path) { return 0; }
	
	//---------------------------------------------------------------------------------------------
	@Override public void saveEntityData(List<Entity> entities, String path) {}
	/**
	 * Returns null, not an empty list; callers must check for it.
	 */
	@Override public List<Entity> getEntityList(String path) { return null; }

	//---------------------------------------------------------------------------------------------
	@Override public void saveFramebufferData(ByteBuffer framebuffer, String path) {}
	@Override public String getSandboxName(String path) { return ""; }
	
	//---------------------------------------------------------------------------------------------
	//Not implemented in this version.
	//---------------------------------------------------------------------------------------------
	@Override public Sandbox getSandbox(String path) { return null; }
}
