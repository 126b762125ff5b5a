/*
 * These tests run the Komplex demo inside MicroEmulator with no window and check what it draws and
 * how it behaves. start launches it through Headless. stopped also ends its game loop. paint then
 * sets elapsed by hand and renders one frame into a white 176x208 image, whose ARGB pixels at
 * reads back. Most tests swap the demo's images or data for plain colours and check chosen pixels
 * at chosen times. Others cover keys, pause and destroy, readFully and the triangle frame offsets.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class KomplexTest {

	/**
	 * Each colour is fully opaque, as getRGB reports pixels, so they compare directly with what
	 * paint reads back.
	 */
	static final int RED = 0xffff0000, GREEN = 0xff00ff00, BLUE = 0xff0000ff, WHITE = 0xffffffff, BLACK = 0xff000000;

	/** Runs the demo on MicroEmulator's device with no window, as its host starts it. */
	static Komplex start() {
		Headless.main(new String[] { "--appclassloader", "system", "Komplex" });
		return (Komplex) MIDletBridge.getCurrentMIDlet();
	}

	/** Ends the game loop, so that the test alone sets elapsed. */
	static Komplex stopped() throws InterruptedException {
		Komplex m = start();
		Thread t = m.gameThread;
		m.pauseApp();
		// The join waits at most two seconds; the test goes on even if the loop is still alive.
		t.join(2000);
		return m;
	}

	static Image filled(int width, int height, int color) {
		Image image = Image.createImage(width, height);
		Graphics g = image.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, width, height);
		return image;
	}

	/** Paints the frame for an elapsed time into a 176x208 image over a white one and reads it back. */
	static int[] paint(Komplex m, int elapsed) {
		Image screen = filled(176, 208, WHITE);
		m.elapsed = elapsed;
		m.canvas.paint(screen.getGraphics());
		int[] argb = new int[176 * 208];
		screen.getRGB(argb, 0, 176, 0, 0, 176, 208);
		return argb;
	}

	static int at(int[] argb, int x, int y) {
		// The pixel array is row-major with rows 176 wide, matching the scanlength paint passes to
		// getRGB.
		return argb[y * 176 + x];
	}

	@Test
	public void startBuildsLoadsAndShowsTheFullCanvas() throws Exception {
		Komplex m = start();
		// Polls for up to 200 x 10 ms, two seconds, until the canvas has drawn its first frame.
		for (int wait = 0; wait < 200 && m.canvas.frameCount == 0; wait++) {
			Thread.sleep(10);
		}
		assertNotNull(m.triangleEffect.data);
		assertNotNull(m.sineScroller.fontImage);
		assertNotNull(m.titleImage);
		assertNotNull(m.skillsImage);
		assertTrue(m.gameThread.isAlive());
		assertSame(m.canvas, Display.getDisplay(m).getCurrent());
		// The canvas reports 220 rows, more than the 208 of the image paint draws into.
		assertEquals(220, m.canvas.getHeight());
	}

	@Test
	public void titleBobsOnTheSineTable() throws Exception {
		Komplex m = stopped();
		m.titleImage = filled(176, 208, RED);
		assertEquals(127, SineTable.values[128]);
		// 2560 ms selects sine entry 128 (127), so the red title's top row is expected at y 127;
		// entry 384 (-127) lifts the 208-row image until its last row is y 80.
		int[] down = paint(m, 128 * 20);
		assertEquals(WHITE, at(down, 0, 126));
		assertEquals(RED, at(down, 0, 127));
		assertEquals(-127, SineTable.values[384]);
		int[] up = paint(m, 384 * 20);
		assertEquals(RED, at(up, 0, 80));
		assertEquals(WHITE, at(up, 0, 81));
	}

	@Test
	public void scrollerDrawsBentGlyphsFromTheSheetDownTheScreen() throws Exception {
		Komplex m = stopped();
		// The top half of 'A', cell 21: column 1, row 2 of the sheet.
		Image sheet = filled(320, 160, WHITE);
		Graphics g = sheet.getGraphics();
		g.setColor(BLUE);
		g.fillRect(32, 64, 32, 16);
		m.sineScroller.loadFont(sheet);
		paint(m, 10000);
		// 1920 ms later the text has moved 6 characters: its 'a' is first, with no phase.
		int[] argb = paint(m, 11920);
		// Each column is rotated up by its own sine entry, so the top half of 'a' starts lower down.
		for (int column = 0; column < 32; column += 31) {
			// For column 0 the entry is -127, so (128 + 64 - 127) >> 2 = 16 and the glyph starts
			// at row 32 - 16 = 16.
			int bend = 32 - ((128 + 192 / 3 + SineTable.values[384 + column]) >> 2);
			assertEquals(WHITE, at(argb, column, bend - 1));
			assertEquals(BLUE, at(argb, column, bend));
			// The same half of 'a' is expected again 160 rows, five 32-row cells, further down.
			assertEquals(BLUE, at(argb, column, 5 * 32 + bend));
		}
		// Column 40, past the first 32 columns, stays white at row 16.
		assertEquals(WHITE, at(argb, 40, 16));
		// Transparent pixels leave the screen alone.
		Arrays.fill(m.sineScroller.glyphPixels, (short) 0);
		assertEquals(WHITE, at(paint(m, 11920), 0, 16));
	}

	@Test
	public void trianglesFillInTheirPaletteColours() throws Exception {
		Komplex m = stopped();
		TriangleRenderer t = m.triangleEffect;
		// Frame 12 joins vertices 0, 1, 2 in colour 7, then 1, 2, 3 in colour 215.
		int table = 12 * 512;
		t.data[table + 2] = 100;
		t.data[table + 5] = 100;
		t.data[table + 6] = 100;
		t.data[table + 7] = 100;
		t.data[t.offsets[12] + 3] = 7;
		t.data[t.offsets[12] + 7] = (byte) 215;
		// 41234 ms is expected to show frame 12; 10,10 lies in the first triangle, 90,90 in the
		// second, and 150,150 outside both on black.
		int[] argb = paint(m, 41234);
		assertEquals(0xff002a2a, at(argb, 10, 10));
		assertEquals(0xffd2d2d2, at(argb, 90, 90));
		assertEquals(BLACK, at(argb, 150, 150));
	}

	@Test
	public void closingImageThenTheShowLoopsFromTheScroller() throws Exception {
		Komplex m = stopped();
		m.skillsImage = filled(176, 208, GREEN);
		assertEquals(GREEN, at(paint(m, 65000), 0, 0));
		long before = System.currentTimeMillis();
		paint(m, 70001);
		long after = System.currentTimeMillis();
		// The show restarts by moving startTime back 10000 ms, so it must fall between the clock
		// readings taken around the paint, each less 10000.
		assertTrue(m.startTime >= before - 10000 && m.startTime <= after - 10000);
	}

	@Test
	public void rightSoftKeyQuitsAndOtherKeysDoNothing() {
		Komplex m = start();
		m.canvas.keyPressed(Canvas.KEY_NUM5);
		// -6 leaves the demo running; only -7 quits it.
		m.canvas.keyPressed(-6);
		assertNotNull(m.gameThread);
		assertSame(m, MIDletBridge.getCurrentMIDlet());
		m.canvas.keyPressed(-7);
		assertNull(m.gameThread);
		assertNotSame(m, MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void pauseAndDestroyEndTheLoop() throws Exception {
		Komplex m = start();
		Thread t = m.gameThread;
		m.pauseApp();
		t.join(2000);
		assertFalse(t.isAlive());
		m.startApp();
		t = m.gameThread;
		assertTrue(t.isAlive());
		m.destroyApp(true);
		t.join(2000);
		assertFalse(t.isAlive());
	}

	@Test
	public void sceneFollowsElapsedTime() throws Exception {
		Komplex m = stopped();
		m.titleImage = filled(176, 208, RED);
		m.sineScroller.loadFont(filled(320, 160, BLUE));
		m.skillsImage = filled(176, 208, GREEN);
		int[] times = { 9999, 10000, 39999, 40000, 59999, 60000, 69999, 70000 };
		// Each pair straddles a scene boundary at 10000, 40000, 60000 and 70000 ms, sampled at row
		// 150.
		int[] colors = { RED, BLUE, BLUE, BLACK, BLACK, GREEN, GREEN, WHITE };
		for (int i = 0; i < times.length; i++) {
			assertEquals("at " + times[i], colors[i], at(paint(m, times[i]), 0, 150));
		}
	}

	@Test
	public void readFullyKeepsReadingAfterShortReadsAndZeroesPastTheEnd() throws Exception {
		byte[] bytes = { 1, 2, 3, 4, 5, 6, 7 };
		InputStream trickle = new ByteArrayInputStream(bytes) {
			public synchronized int read(byte[] b, int off, int len) {
				// Each read returns at most 2 bytes, so the 7 bytes take four reads and readFully
				// pads the last 3 of 10 with zeros.
				return super.read(b, off, Math.min(len, 2));
			}
		};
		byte[] read = new Komplex().readFully(trickle, 10);
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6, 7, 0, 0, 0 }, read);
	}

	@Test
	public void framesStartWhereTheFirstIndexDrops() throws Exception {
		TriangleRenderer t = stopped().triangleEffect;
		for (int frame = 0; frame < 46; frame++) {
			// Frame f starts at 24576 + 8f for frames 0 to 45; frame 46 breaks that rule at 85272.
			assertEquals(512 * 48 + frame * 8, t.offsets[frame]);
		}
		assertEquals(85272, t.offsets[46]);
	}
}
