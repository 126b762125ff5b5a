/*
 * Plays back a precomputed flat-shaded triangle animation from a binary resource. The constructor
 * builds a 216-step colour palette, reads the resource and finds where each frame's 4-byte
 * triangle records begin. render clears the screen and fills every triangle of the frame chosen by
 * elapsed time.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public class TriangleRenderer {

	int [] offsets;
	int [] palette;
	byte [] data;
	
	Komplex game;
	

	public TriangleRenderer(Komplex game){

		this.game = game;
		
		palette = new int[256];
		offsets = new int[65];

		for (int i=0; i<256; i++){
			// The digits of i in base 6 give red, green and blue, each scaled by 42. For example,
			// 100 gives 2,4,4, which is 0xFF54A8A8.
			palette[i] = (0xff000000) + (0x00ff0000 & ( (i/6/6)*42 << 16 )) + (0x0000ff00 & ((i/6)%6 * 42 << 8 )) + (0x000000ff & ( (i%6)*42 ));
		}
		
		try {
			InputStream is = getClass().getResourceAsStream("/poo.bin");
			data = game.readFully(is, 85272);
			is.close();
		} catch (Exception e) {
		}

		// Records follow 48 coordinate tables of 512 bytes each. A frame starts wherever a
		// record's first byte drops below the previous one, and prev=256 forces the first record
		// to start a frame.
		int  idx = 512*48;
		int prev = 256;
		int frames = 0;
		while (frames < 46){
			int curr = data[idx] & 0xff;
			if (curr < prev){
				System.out.println(frames+" "+idx);
				offsets[frames++] = idx;
			}
			prev = data[idx] & 0xff;
			idx = idx+4;
		}
		System.out.println("X");
		// This sentinel lets render take the last frame's length as the next offset minus its own.
		offsets[frames] = data.length;

	}

	void render(Graphics g){

		g.setColor(0xff000000);
		g.fillRect(0,  0, 500, 500);
		
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);

		final byte[] data = this.data;

		int frame = game.getElapsed() / 100;
		// The frame advances every 100 ms and loops over 40 frames. For example, elapsed 45300
		// gives 453%40=13.
		frame = frame % 40;
		final int frameLength = offsets[frame+1] - offsets[frame];
		final int xyTable = frame * 512;

		for (int offset=0; offset < frameLength ; offset+=4){

			int record = offsets[frame]+offset;
			int a = data[record + 0] & 0xff;
			int b = data[record + 1] & 0xff;
			int c = data[record + 2] & 0xff;
			
			int t1 = xyTable + a*2;
			int t2 = xyTable + b*2;
			int t3 = xyTable + c*2;
			
			int color = palette[data[record + 3]&0xff];

			dg.fillTriangle(data[t1]&0xff, data[t1+1]&0xff, data[t2]&0xff, data[t2+1]&0xff, data[t3]&0xff, data[t3+1]&0xff, color);
		}
		
	}
}
