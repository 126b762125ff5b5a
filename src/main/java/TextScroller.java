import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextScroller {

	static final int GLYPH_SIZE = 32;
	static final int GLYPH_ROWS = 32;
	static final int IMAGE_WIDTH = GLYPH_SIZE*10;
	static final int SCREEN_WIDTH = 176;
	static final int SPRITE_ROW = 208;
	short[] glyphPixels;
	short[] columnBuffer;

	final static int SHEET_STRIDE = 240;
	final static String SCROLL_TEXT = 	"      at assembly 02    the mighty nullpoint presents latest achievements in realtime routines...    ";
	final static String CHARSET = ",-. 0123456789:;(')?!ABCDEFGHIJKLMNOPQRSTUVWXYZ\"";
	Image fontImage;
	Komplex game;
	
	int startTime = -1;

	public TextScroller(Komplex game){
		this.game = game;
	}
	
	/**
	 * getPixels needs the image's Graphics, and only a mutable image has one, so the font is first
	 * copied into a blank 320x160 image.
	 */
	void loadFont(Image fontImage){
		
		Image i = Image.createImage(IMAGE_WIDTH, GLYPH_ROWS * 5);

		Graphics g = i.getGraphics();
		
		g.drawImage(fontImage, 0, 0, Graphics.TOP |  Graphics.LEFT);
		
		this.fontImage = i;
		
		// A strip of 7 glyphs side by side, 224 of its 240 pixels wide and 32 rows high.
		glyphPixels = new short[SHEET_STRIDE*GLYPH_ROWS];

		columnBuffer = new short[SCREEN_WIDTH * GLYPH_SIZE];
	}

	int lastStep = -1;

	void updateGlyphs(){
		
		// Steps are 10 ms; glyphs are fetched again only when the step changes.
		int time = (game.getElapsed() - startTime)/10;

		if (time == lastStep) return;
		
		lastStep = time;
		
		int scrollBitchLength = SCROLL_TEXT.length();
		
		int glyphCount = 7;
		
		// One character per 32 steps, in time with the 32-pixel phase in shiftColumns.
		int scrollTextPos = time / GLYPH_SIZE; // character index

		DirectGraphics dg = DirectUtils.getDirectGraphics(fontImage.getGraphics());

		for (int i=0; i<glyphCount; i++){
			// Every text character must be in CHARSET once upper-cased; for example 'A' is index
			// 21, so column 1, row 2, at pixel 32,64 of the sheet.
			int index = CHARSET.indexOf( Character.toUpperCase(SCROLL_TEXT.charAt((i + scrollTextPos) % scrollBitchLength)));
			int col = index % 10; // 10 columns in sheet
			int row = index / 10; // first row, etc
			dg.getPixels(glyphPixels, GLYPH_SIZE * i, SHEET_STRIDE, GLYPH_SIZE * col, GLYPH_SIZE * row, GLYPH_SIZE, GLYPH_SIZE, DirectGraphics.TYPE_USHORT_4444_ARGB);
		}

	}

	void render(Graphics g){
		// -1 means not started; the first render records the current time, so the text starts from
		// its beginning.
		if (startTime == -1) startTime = game.getElapsed();
		updateGlyphs();
		shiftColumns();
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		// The same 32-row band is drawn 7 times down the screen, covering 224 rows.
		for (int row=0; row<7; row++){
			dg.drawPixels(
			columnBuffer,              // short[] pixels        
			true,                           // boolean transparency  
			0,                              // int pixelOffset       
			SCREEN_WIDTH,                    // int stride            
			0,                              // int x                 
			row * GLYPH_SIZE,                              // int y                 
			SCREEN_WIDTH,                    // int width             
			GLYPH_SIZE,                    // int height            
			0,                              // int manipulation      
			DirectGraphics.TYPE_USHORT_4444_ARGB // int format            
			);
		}
	}

	void shiftColumns(){

		int time = (game.getElapsed() - startTime)/10;
		
		int xoff = time;

		// Pixel offset into the first glyph; column+phase reaches at most 175+31=206, inside the
		// 224-pixel strip.
		int phase = xoff % GLYPH_SIZE;

		int yoff = 128 + (xoff / 3);
		
		final byte[] sine = SineTable.values;
		
		xoff = xoff << 1;
		
		for (int column = 0; column<SCREEN_WIDTH; column++){

			int outpos = column;

			// yoff is at least 128 and a byte at least -128, so the sum is never negative and
			// rowShift ends up in 0..31.
			int rowShift = (yoff + sine[(column+xoff) & 511]) >> 2;
	
			rowShift = rowShift % GLYPH_ROWS;
			
			int inpos = column + phase + SHEET_STRIDE * rowShift; // pierwsza kolumna

			// Copies rows rowShift..31, then 0..rowShift-1, so the column is rotated up by rowShift
			// rows and all 32 buffer rows are written.
			for (int i=rowShift; i < GLYPH_ROWS; i++){
				columnBuffer[outpos] = glyphPixels[inpos];
				outpos += SCREEN_WIDTH;
				inpos += SHEET_STRIDE;
			}

			inpos = column + phase;

			for (int i=0; i < rowShift; i++){
				columnBuffer[outpos] = glyphPixels[inpos];
				outpos += SCREEN_WIDTH;
				inpos += SHEET_STRIDE;
			}

		}
	}
	
}
