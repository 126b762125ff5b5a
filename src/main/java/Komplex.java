/*
 * A MIDlet runs a timed demo loop. startApp loads the images and effect objects, then starts a
 * thread that runs the canvas loop. Each pass of that loop stores the milliseconds since startTime
 * in elapsed and repaints synchronously. paint picks the scene from elapsed: a bobbing title until
 * 10 s, the scroller until 40 s, triangles until 60 s, and the skills image until 70 s. pauseApp
 * and destroyApp stop the loop by nulling gameThread.
 */
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Komplex extends MIDlet {

	int getElapsed(){
		return elapsed;
	}
	
	static class GameCanvas extends FullCanvas implements Runnable {

		int frameCount;
		private final Komplex midlet;

		GameCanvas(Komplex midlet) {
			this.midlet = midlet;
			frameCount = 0;
		}

		protected void keyPressed(int keyCode) {
			if (keyCode == -7) {
				// right soft key
				midlet.quit();

			}
		}

		public void run() {
			midlet.startTime = System.currentTimeMillis();

			// The loop re-checks gameThread on each pass, so nulling it ends the thread after the
			// current frame.
			while (midlet.gameThread != null) {
				try {
					midlet.elapsed = (int) (System.currentTimeMillis() - midlet.startTime);
					frameCount++;
					repaint();
					// serviceRepaints waits for paint to finish, so each pass draws exactly one
					// frame and repaints never pile up.
					serviceRepaints();
					Thread.sleep(1);
				} catch (InterruptedException e) {
				}
			}
		}

		protected void paint(Graphics graphics) {
			
			final int elapsed = midlet.getElapsed();
			
			if (elapsed < 10000){
				// The y offset comes from SineTable at index (elapsed/20)&511, so it moves one
				// step every 20 ms and repeats every 10240 ms.
				graphics.drawImage(midlet.titleImage, 0, SineTable.values[ (midlet.elapsed/20) & 511], Graphics.TOP |  Graphics.LEFT );
			} else if (elapsed < 40000){
				midlet.sineScroller.render(graphics);
			} else if (elapsed < 60000){
				midlet.triangleEffect.render(graphics);
			} else if (elapsed < 70000){
				graphics.drawImage(midlet.skillsImage, 0, 0, Graphics.TOP |  Graphics.LEFT );	
			} else {
				// Moving startTime back by 10000 makes the next elapsed about 10000, so the cycle
				// restarts at the scroller and skips the title.
				midlet.startTime = System.currentTimeMillis() - 10000;
			}
			
		}
	}

	long startTime;
	int elapsed;
	Image titleImage;
	Image skillsImage;
	TextScroller sineScroller;
	TriangleRenderer triangleEffect;
	
	int frameCounter = 0;
	int unusedCounter = 0;
	String label = "xxx";

	GameCanvas canvas;
	Thread gameThread;

	/**
	 * Reads an indicated number of bytes from a stream.
	 * @param is the stream to read from
	 * @param numBytes the number of bytes to read
	 * @return an array of numBytes bytes; if the stream ends early, the rest stays zero.
	 * @throws IOException 
	 */
	byte[] readFully(InputStream is, int numBytes) throws IOException {

		byte[] b = new byte[numBytes];
		int bytesRead = 0;

		while (bytesRead < numBytes) {

			int count = is.read(b, bytesRead, numBytes - bytesRead);

			// read returns -1 at end of stream, so any bytes not read stay zero.
			if (count < 0) {
				// Hit EOF
				break;
			} else {

				bytesRead += count;
			}
		}

		return b;
	}
	
	public void startApp() {
		Display d = Display.getDisplay(this);

		try {
			triangleEffect = new TriangleRenderer(this);
			sineScroller = new TextScroller(this);
			sineScroller.loadFont( Image.createImage("/sine.png"));
			titleImage = Image.createImage("/title2.png");
			skillsImage = Image.createImage("/skillz.png");
		} catch (IOException e){
			// A failed load is only printed, and the canvas still starts with whichever fields
			// were set.
			e.printStackTrace();
		}

		canvas = new GameCanvas(this);
		gameThread = new Thread(canvas);
		System.out.println("start");		
		gameThread.start();
		d.setCurrent(canvas);

		DeviceControl.setLights(0, 100);
		System.out.println("xxx");
	}

	public void pauseApp() {
		// A later startApp builds a new canvas and a new thread.
		gameThread = null;
	}

	public void destroyApp(boolean unconditional) {
		gameThread = null;
		Display.getDisplay(this).setCurrent(null);
	}

	public void quit() {
		destroyApp(false);
		notifyDestroyed();
	}
}
