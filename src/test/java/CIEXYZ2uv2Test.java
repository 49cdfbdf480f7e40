/*
 * Drives the CIEXYZ2uv2 chart window without a user. start builds it in a JFrame on the event
 * thread, with the static mode fields set first. Each test then presses buttons or sends synthetic
 * mouse events, and checks both the fields and the pixels of an offscreen repaint. px and py turn
 * chromaticity values into panel pixels from the panel's own layout fields, and toUV gives the
 * expected xy-to-uv mapping with the standard coefficients. Swing work mostly goes through
 * invokeAndWait, so assertions see the state left after the event finished.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

//main() と同じ組み立てで窓を開き、ボタンとマウスで操作して表示された値を読む（Xvfb 上で実行）
public class CIEXYZ2uv2Test{
	/**
	 * Set by start; close disposes it after each test.
	 */
	JFrame f;
	CIEXYZ2uv2 a;
	CIEXYZ2uv2.JPanel1 xy, uv;

	@AfterEach
	void close() throws Exception{
		// f stays null when start is never called, as in appletStart, because JUnit makes a new
		// instance for each test by default.
		if(f!=null){
			edt(f::dispose);
		}
	}
	/////////////////////////////////////////////////////////////////////
	void start(int mode) throws Exception{
		// The statics are set before construction, and param0 picks the layout: 0 gives seven
		// preset figures and no coefficient fields, while 1 gives editable coefficients and no
		// figures, as mode0 and mode1 check.
		CIEXYZ2uv2.appletMode=0;
		CIEXYZ2uv2.param0=mode;
		edt(() -> {
			f=new JFrame();
			f.getContentPane().add(a=new CIEXYZ2uv2("Win"));
			f.setSize(750, mode==0 ? 450 : 600);
			f.setVisible(true);
		});
		xy=(CIEXYZ2uv2.JPanel1)a.pXY;
		uv=(CIEXYZ2uv2.JPanel1)a.pUV;
		paint(xy);
		paint(uv);
	}
	static void edt(Runnable r) throws Exception{
		SwingUtilities.invokeAndWait(r);
	}
	static BufferedImage paint(CIEXYZ2uv2.JPanel1 p) throws Exception{
		// Sized to the drawing area p1 and painted on the event thread, so pixel checks read a
		// fresh rendering rather than the screen.
		BufferedImage bi=new BufferedImage(p.p1.getWidth(), p.p1.getHeight(), BufferedImage.TYPE_INT_RGB);
		edt(() -> p.p1.paint(bi.getGraphics()));
		return bi;
	}
	static int px(CIEXYZ2uv2.JPanel1 p, double x){			//色度座標 -> 画面座標
		// x scaled by 10/nx spans the width from x0 to w1-dx; with nx=10 on the xy chart, x=0.5
		// lands halfway.
		return p.x0+(int)((p.w1-p.x0-p.dx)*x*10/p.nx);
	}
	static int py(CIEXYZ2uv2.JPanel1 p, double y){
		// Screen rows grow downward, so the scaled y is subtracted from the baseline y0.
		return p.y0-(int)((p.y0-p.dy)*y*10/p.ny);
	}
	static int rgb(CIEXYZ2uv2.JPanel1 p, double x, double y) throws Exception{
		// The mask drops the alpha byte, so white compares as 0xffffff and black as 0.
		return paint(p).getRGB(px(p, x), py(p, y)) & 0xffffff;
	}
	static void mouse(CIEXYZ2uv2.JPanel1 p, int id, int x, int y) throws Exception{
		// Sent straight to p1 with button 1 and one click, so no real pointer is needed.
		edt(() -> p.p1.dispatchEvent(new MouseEvent(p.p1, id, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1)));
	}
	static void click(CIEXYZ2uv2.JPanel1 p, double x, double y) throws Exception{
		mouse(p, MouseEvent.MOUSE_PRESSED, px(p, x), py(p, y));
	}
	static void press(JButton b) throws Exception{
		edt(b::doClick);
	}
	double[] toUV(double x, double y){						//xy -> uv（標準の係数）
		// For x=0.2, y=0.6 the denominator is 9.8, giving u≈0.082 and v≈0.367.
		double d=-2*x+12*y+3;
		return new double[]{4*x/d, 6*y/d};
	}
	int rgbUV(double x, double y) throws Exception{			//xy 座標の点を uv 色度図で読む
		double[] q=toUV(x, y);
		return rgb(uv, q[0], q[1]);
	}
	String dialog(JButton b) throws Exception{				//モーダルなエラー表示を待って閉じ、その文言を返す
		// invokeLater, because the click opens a modal dialog that would block invokeAndWait until
		// it closed.
		SwingUtilities.invokeLater(b::doClick);
		// Polls every 50 ms, for about five seconds in all.
		for(int i=0; i<100; i++){
			Thread.sleep(50);
			for(Window w : Window.getWindows()){
				if(w instanceof JDialog && w.isShowing()){
					String s=""+((JOptionPane)((JDialog)w).getContentPane().getComponent(0)).getMessage();
					edt(w::dispose);
					// The empty task lets the rest of the click handler finish before the caller
					// reads state.
					edt(() -> {});
					return s;
				}
			}
		}
		// fail returns its generic type, so it can stand as the String result.
		return fail("no dialog");
	}
	/////////////////////////////////////////////////////////////////////
	@Test
	void mode0() throws Exception{
		start(0);
		assertNull(a.tf[0]);
		assertEquals(7, a.n);
		assertArrayEquals(new double[]{1, 2, 0.3, 0.2, 0.4, 0.2}, a.dd[6]);
		assertEquals(10, xy.nx);
		assertEquals(7, uv.ny);
		// Bits 8-15 are green and 16-23 red; both charts must show strong green with little red
		// here.
		int g=rgb(xy, 0.2, 0.6), gu=rgbUV(0.2, 0.6);	//スペクトル軌跡内部の緑
		assertTrue((g>>8&255) > 200 && (g>>16&255) < 150, Integer.toHexString(g));
		assertTrue((gu>>8&255) > 200 && (gu>>16&255) < 150, Integer.toHexString(gu));
		assertEquals(0xffffff, rgb(xy, 0.85, 0.85));				//軌跡の外は白
	}
	@Test
	void mode1() throws Exception{
		start(1);
		String[] t={"4.0", "0.0", "0.0", "0.0", "6.0", "0.0", "-2.0", "12.0", "3.0"};
		// "-0.0" is how Double.toString prints negative zero, so that entry keeps its sign.
		String[] ti={"18.0", "0.0", "0.0", "-0.0", "12.0", "0.0", "12.0", "-48.0", "24.0"};
		for(int k=0; k<9; k++){
			assertEquals(t[k], a.tf[k].getText());
			assertEquals(ti[k], a.labi[k].getText());
		}
		assertEquals(0, a.n);
		assertEquals(1, a.triMode);
		assertEquals("Total", xy.labE1[0][4].getText());
		assertEquals(0x0000ff, rgbUV(xy.ts[1][0], xy.ts[1][1]));	//三角形の頂点 G
	}
	@Test
	void drawFigures() throws Exception{
		start(1);
		press(xy.btnP);
		// One press in point mode adds one figure, with entry 0 set to 0 and the position in
		// entries 2 and 3.
		click(xy, 0.3, 0.3);
		assertEquals(1, a.n);
		assertEquals(0, a.dd[0][0]);
		assertEquals(0.3, a.dd[0][2], 0.005);
		assertEquals(0, rgbUV(a.dd[0][2], a.dd[0][3]));						//uv 色度図に変換されて黒で表示
		press(uv.btnL);											//折線：3 クリックで 2 本
		click(uv, 0.1, 0.1);
		click(uv, 0.2, 0.2);
		assertEquals(2, a.n);
		click(uv, 0.3, 0.1);
		assertEquals(3, a.n);
		// Each new segment has entries 0 and 1 equal to 1, and starts where the previous one
		// ended.
		assertArrayEquals(new double[]{1, 1}, new double[]{a.dd[2][0], a.dd[2][1]});
		assertEquals(a.dd[1][4], a.dd[2][2]);
		assertEquals(a.dd[1][5], a.dd[2][3]);
		press(xy.btnC);
		// A circle needs two presses; nothing is added on the first.
		click(xy, 0.3, 0.3);
		assertEquals(3, a.n);
		click(xy, 0.4, 0.3);
		assertEquals(4, a.n);
		assertEquals(2, a.dd[3][1]);
		assertEquals(0.4, a.dd[3][4], 0.005);
		double[] q=toUV(a.dd[3][4], a.dd[3][5]);
		BufferedImage bi=paint(uv);
		int k=0;
		for(int i=-1; i<=1; i++){									//円上の点も uv 色度図に（±1 画素）
			for(int j=-1; j<=1; j++){
				k+=(bi.getRGB(px(uv, q[0])+i, py(uv, q[1])+j)&0xffffff)==0 ? 1 : 0;
			}
		}
		assertTrue(k > 0);
	}
	@Test
	void deleteClear() throws Exception{
		start(0);
		// Delete removes only the last figure and leaves an empty list at 0.
		press(xy.btnD);
		assertEquals(6, a.n);
		press(uv.btnClear);
		assertEquals(0, a.n);
		press(xy.btnD);
		assertEquals(0, a.n);
	}
	@Test
	void cursorReadout() throws Exception{
		start(0);
		mouse(xy, MouseEvent.MOUSE_MOVED, px(xy, 0.6), py(xy, 0.3));
		// xyModeIn[0] stays 0 until a press in the top-right cell turns the readout on.
		assertEquals(0, a.xyModeIn[0]);
		mouse(xy, MouseEvent.MOUSE_PRESSED, xy.w1-xy.dx/2, xy.dy/2);		//co
		assertEquals(1, a.xyMode);
		mouse(xy, MouseEvent.MOUSE_MOVED, px(xy, 0.6), py(xy, 0.3));
		assertEquals(1, a.xyModeIn[0]);
		assertEquals(0.6, a.xVal, 0.005);
		assertEquals(0.3, a.yVal, 0.005);
		assertArrayEquals(toUV(a.xVal, a.yVal), new double[]{a.uVal, a.vVal}, 1e-9);
		// At x=0.6, y=0.3 the colour is red-dominated, with r at 1.0.
		assertEquals(1.0, a.rVal);
		assertTrue(a.gVal < 0.5 && a.bVal < 0.5);
		assertEquals(0, rgb(uv, a.uVal, a.vVal));					//uv 色度図にも十字
		// Moving over the uv chart sets u and v directly, and x and y must stay consistent with
		// them.
		mouse(uv, MouseEvent.MOUSE_MOVED, px(uv, 0.2), py(uv, 0.3));
		assertEquals(0.2, a.uVal, 0.005);
		assertArrayEquals(toUV(a.xVal, a.yVal), new double[]{a.uVal, a.vVal}, 1e-9);
		// A second press in the same cell turns the readout off again.
		mouse(xy, MouseEvent.MOUSE_PRESSED, xy.w1-xy.dx/2, xy.dy/2);
		mouse(xy, MouseEvent.MOUSE_MOVED, px(xy, 0.6), py(xy, 0.3));
		assertEquals(0, a.xyModeIn[0]);
	}
	@Test
	void triangle() throws Exception{
		start(0);
		// The triangle starts hidden in mode 0; the bottom-right cell toggles it.
		assertNotEquals(0x0000ff, rgb(xy, xy.ts[0][0], xy.ts[0][1]));
		mouse(xy, MouseEvent.MOUSE_PRESSED, xy.w1-xy.dx/2, xy.h1-xy.dy/2);	//tr
		assertEquals(1, a.triMode);
		assertEquals(0x0000ff, rgb(xy, xy.ts[0][0], xy.ts[0][1]));
		assertEquals(0x0000ff, rgbUV(xy.ts[0][0], xy.ts[0][1]));
		mouse(xy, MouseEvent.MOUSE_PRESSED, xy.w1-xy.dx/2, xy.h1-xy.dy/2);
		assertEquals(0, a.triMode);
	}
	@Test
	void changeCoefficients() throws Exception{
		start(1);
		press(xy.btnP);
		click(xy, 0.3, 0.3);
		edt(() -> a.tf[0].setText("2"));
		press(a.btnS1);
		// Apply stores the field in a1 and recomputes the labels, so labi[4] goes from 12 to 6.
		assertEquals(2, a.a1);
		assertEquals("6.0", a.labi[4].getText());
		assertEquals("-24.0", a.labi[7].getText());
		double x=a.dd[0][2], y=a.dd[0][3], d=-2*x+12*y+3;
		assertEquals(0, rgb(uv, 2*x/d, 6*y/d));					//図形も新しい係数で
		edt(() -> {
			a.tf[0].setText("4");
			// Calls setABC directly instead of through the Apply button.
			a.setABC(1);
		});
		paint(xy);												//xy 図が先に描かれても uv 図の背景は新しい係数で
		assertNotEquals(0xffffff, rgb(uv, 0.45, 0.32));
	}
	@Test
	void coefficientErrors() throws Exception{
		start(1);
		edt(() -> a.tf[1].setText("x"));
		// A non-numeric entry is reported with its name and text, and the stored coefficient is
		// left unchanged.
		assertEquals("a2:　x", dialog(a.btnS1));
		assertEquals(0, a.abc[1]);
		edt(() -> {
			a.tf[1].setText("0");
			a.tf[8].setText("1");									//c1 + c3 = -1 <= 0
		});
		// With c1=-2 and c3=1 the denominator is -1 at x=1, y=0, so the whole set is rejected and
		// c3 and its label keep their values.
		assertEquals("c1x + c2y + c3 <= 0", dialog(a.btnS1));
		assertEquals(3, a.c3);
		assertEquals("24.0", a.labi[8].getText());
	}
	@Test
	void standardCoefficients() throws Exception{
		start(1);
		edt(() -> a.tf[0].setText("2"));
		press(a.btnS1);
		// The standard button restores both the fields and the stored values, undoing a1=2.
		press(a.btnS2);
		assertEquals("4.0", a.tf[0].getText());
		assertEquals(4, a.a1);
		assertEquals("12.0", a.labi[4].getText());
	}
	@Test
	void areas() throws Exception{
		start(1);
		// Column 4 of rows 1 and 2 shows two areas on each chart; after btnAr and a repaint, row 1
		// reads 100.0%.
		assertEquals("0.334", xy.labE1[1][4].getText().trim());
		assertEquals("0.112", xy.labE1[2][4].getText().trim());
		assertEquals("0.130", uv.labE1[1][4].getText().trim());
		assertEquals("0.043", uv.labE1[2][4].getText().trim());
		press(a.btnAr);
		paint(xy);
		assertEquals("100.0%", xy.labE1[1][4].getText().trim());
		assertTrue(xy.labE1[2][1].getText().endsWith("% "));
	}
	@Test
	void areasFollowA3() throws Exception{
		start(1);
		// Changing only a3, the constant term in the u numerator, moves the uv row-2 area from
		// 0.043 to 0.050.
		edt(() -> a.tf[2].setText("1"));
		press(a.btnS1);
		paint(uv);
		assertEquals("0.050", uv.labE1[2][4].getText().trim());
	}
	@Test
	void appletStart() throws Exception{
		CIEXYZ2uv2.appletMode=1;
		CIEXYZ2uv2.param0=0;
		// appletMode=1 makes init take param0 from the stub, whose "1" replaces the 0 set here.
		CIEXYZ2uv2 ap=new CIEXYZ2uv2();
		ap.setStub(new AppletStub(){							//ホスト（ブラウザ）の役
			public boolean isActive(){ return true; }
			public URL getDocumentBase(){ return null; }
			public URL getCodeBase(){ return null; }
			public String getParameter(String name){ return name.equals("param0") ? "1" : null; }
			public AppletContext getAppletContext(){ return null; }
			public void appletResize(int w, int h){ }
		});
		edt(ap::init);
		assertEquals(1, CIEXYZ2uv2.param0);
		assertEquals("4.0", ap.tf[0].getText());
		assertEquals(1, ap.triMode);
	}
}
