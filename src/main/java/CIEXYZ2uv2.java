/*
 * Shows two linked chromaticity diagrams side by side, one in x,y and one in u,v, joined by the
 * mapping u=(a1x+a2y+a3)/(c1x+c2y+c3), v=(b1x+b2y+b3)/(c1x+c2y+c3). setABC loads the nine
 * coefficients and their adjugate for the reverse mapping, then flags both JPanel1 panels to
 * rebuild their offscreen backgrounds. Each background holds the spectral locus, drawn as a chain
 * of cubic Bézier curves and shaded from the white point with colours from xyz2rgb. Mouse moves
 * fill shared cursor values in both systems, so each panel marks the same colour. Clicks add
 * points, lines and circles to the shared dd table, which both panels redraw mapped into their own
 * coordinates. Start parameter 1 adds a coefficient editor and a table of gamut areas split into
 * red, green and blue sectors.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

//使用方法（Java）
//java CIEXYZ2uv2 0       --> xy, uv 色度図
//java CIEXYZ2uv2 1       --> 係数設定と面積表示付きの xy, uv 色度図
/////////////////////////////////////////////////////////////////////////////////////////////////////////
public class CIEXYZ2uv2 extends JApplet{
	static String version="[Ver 1.2]";
	/**
	 * Stays 1 when a browser creates the applet, so init reads param0 from the applet parameters;
	 * main sets it to 0 before building the frame.
	 */
	static int appletMode=1;										//0: java,  1: html
	/**
	 * Any non-zero value builds the coefficient editor, but only 1 turns on the triangle and the
	 * area table, and only 0 preloads the sample figures.
	 */
	static int param0;				//起動パラメータ（0: 色度図のみ, 1: 係数設定・面積表示付き）
	/////////////////////////////////////////////////////////////////////////////////////////////////////////
	CIEXYZ2uv2 pf=this;
	Container cont;
	JPanel panel=new JPanel();
	JPanel panel1=new JPanel();
	/**
	 * lab, tf and labi are filled only in init when param0 is non-zero and stay null otherwise,
	 * which is why setABC checks param0 before touching tf or labi.
	 */
	JLabel[] lab =new JLabel[9];
	JTextField[] tf=new JTextField[9];
	JLabel[] labi=new JLabel[9];
	JButton btnS1=new JButton("変更");
	JButton btnS2=new JButton("標準");
	JButton btnAr=new JButton("面積");
	String[] str0={"a1", "a2", "a3", "b1", "b2", "b3", "c1", "c2", "c3"};		//conversion matrix
	/**
	 * These defaults give u=4x/(-2x+12y+3) and v=6y/(-2x+12y+3), the CIE 1960 UCS formula.
	 */
	double[] abc0={4, 0, 0, 0, 6, 0, -2, 12, 3};
	/**
	 * Holds the values last entered or reset; they reach a1..c3 only after the positivity check in
	 * setABC passes.
	 */
	double[] abc=new double[9];
	/**
	 * Adjugate of the matrix [[a1,a2,a3],[b1,b2,b3],[c1,c2,c3]], shown in the labi row and copied
	 * into A1..C3.
	 */
	double[] iabc=new double[9];
	double a1,a2,a3, b1,b2,b3, c1,c2,c3;
	/**
	 * Reverse mapping: x=(A1u+A2v+A3)/(C1u+C2v+C3), y=(B1u+B2v+B3)/(C1u+C2v+C3).
	 */
	double A1,A2,A3, B1,B2,B3, C1,C2,C3;
	/**
	 * One flag per panelIndex; 1 makes that panel's paint1 rebuild its cached background, and
	 * paint1 resets it to 0.
	 */
	int[] abcFlag={0, 0};
	/**
	 * 0 shows absolute areas, 1 shows fractions of the total; btnAr flips it.
	 */
	int areaMode=0;						//色域の面積表示モード（絶対値、％）
	////////////////////////////////// figure
	JPanel panel2=new JPanel();
	JPanel  pXY, pUV;											//色度座標系
	/**
	 * 33 rows from 380 to 700 nm in steps of 10, then 780 nm with the same x,y as 700; the locus
	 * routines join the last row back to the first to close the outline.
	 */
	double[][] lxy={{380,	0.17411,	0.00496	},				//スペクトル軌跡：[0] 波長(nm), [1] x, [2] y
					{390,	0.17380,	0.00492	},			
					{400,	0.17334,	0.00480	},			
					{410,	0.17258,	0.00480	},			
					{420,	0.17141,	0.00510	},			
					{430,	0.16888,	0.00690	},			
					{440,	0.16441,	0.01086	},			
					{450,	0.15664,	0.01771	},			
					{460,	0.14396,	0.02970	},			
					{470,	0.12412,	0.05780	},			
					{480,	0.09129,	0.13270	},			
					{490,	0.04539,	0.29498	},			
					{500,	0.00817,	0.53842	},			
					{510,	0.01387,	0.75019	},			
					{520,	0.07430,	0.83380	},			
					{530,	0.15472,	0.80586	},			
					{540,	0.22962,	0.75433	},			
					{550,	0.30160,	0.69231	},			
					{560,	0.37310,	0.62445	},			
					{570,	0.44406,	0.55472	},			
					{580,	0.51249,	0.48659	},			
					{590,	0.57515,	0.42423	},			
					{600,	0.62704,	0.37249	},			
					{610,	0.66576,	0.33401	},			
					{620,	0.69151,	0.30834	},			
					{630,	0.70792,	0.29203	},			
					{640,	0.71903,	0.28094	},			
					{650,	0.72599,	0.27401	},			
					{660,	0.72997,	0.27003	},			
					{670,	0.73199,	0.26801	},			
					{680,	0.73342,	0.26658	},			
					{690,	0.73439,	0.26561	},			
					{700,	0.73469,	0.26531	},
					{780,	0.73469,	0.26531	}			
	};		
	/**
	 * Also written into dd[n][0] of each new figure, so the figure remembers which diagram's units
	 * it was entered in.
	 */
	int xuMode=0;								//最後にクリックされた色度図（0: xy, 1: uv）
	/**
	 * 1 while the "co" box is on; calcPos computes the cursor readout only then. Both panels share
	 * it.
	 */
	int xyMode=0;
	/**
	 * Shared by both panels and flipped by the "tr" box.
	 */
	int	triMode=0;								//三角形表示
	/**
	 * Capacity of dd; once n reaches it, new figures are dropped until Delete or Clear frees rows.
	 */
	int	NMAX=500;
	/**
	 * Shared by both panels; rows 0..n-1 of dd are the valid figures.
	 */
	int n=0;								//図形の個数
	/**
	 * Coordinates are kept in the input diagram's own units, not pixels, so figures follow resizes
	 * and coefficient changes.
	 */
	double[][] dd=new double[NMAX][6];					//入力色度図(0: xy, 1: uv)、型(0点, 1直線, 2円)、x1, y1, x2, y2
	/**
	 * Cursor chromaticity in both systems plus its display colour; written by calcPos of the panel
	 * under the mouse and read by paint1XYRGB of both panels.
	 */
	double xVal=0, yVal=0, uVal=0, vVal=0, rVal=0, gVal=0, bVal=0;
	/**
	 * Per panel, 1 while the cursor is inside that panel's plot with the readout on; a non-zero
	 * sum makes both panels draw the crosshair.
	 */
	int[] xyModeIn={0, 0};
	DecimalFormat df3=new DecimalFormat("0.000 ");
	Border border2=BorderFactory.createLineBorder(Color.ORANGE,2);
	////////////////////////////////////////////////////////
	
	public static void main(String[] args){
		// Run as an application, so init must not ask for applet parameters.
		appletMode=0;
		if(args.length>0){
			// A non-integer argument makes parseInt throw; with no argument param0 stays 0.
			param0=Integer.parseInt(args[0]);
		}
		JFrame frame=new JFrame("CIEXYZ2uv2: 色度座標の相互変換：　(x, y) <--> (u, v) "+ version);
		// The String constructor calls init itself because no browser will; the no-argument
		// constructor is the one a browser uses before calling init.
		frame.getContentPane().add(new CIEXYZ2uv2("Win"));
		if(param0==0){
			// The 600-pixel height leaves room for the coefficient panel that non-zero param0
			// adds.
			frame.setSize(750, 450);
		}
		else{
			frame.setSize(750, 600);
		}
		frame.setVisible(true);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE );
	}
	/////////////////////////////////////////////////////////////////////////////////////////////////////////
	public CIEXYZ2uv2(){
	}
	public CIEXYZ2uv2(String win){
		this.init();
	}
	//////////////////////////////////////////////////////////////////////////
	public void init(){
		if(appletMode==1){
			// param0 must be given as an applet parameter; a missing one makes getParameter return
			// null and parseInt throw.
			param0=Integer.parseInt(getParameter("param0"));
			System.out.println("param0="+param0);
		}
		if(param0==1){							//三角形表示
			triMode=1;							
		}
		cont=getContentPane();
		cont.setLayout(new BorderLayout());
		///////////////////////////////////////////////////////////////////uv色度座標系定数
		if(param0!=0){
			// Three rows of 11 cells: names row (blank, nine names, btnS1), forward row (label,
			// nine text fields, btnS2), reverse row (label, nine adjugate labels, btnAr).
			panel1.setLayout(new GridLayout(3, 11));
			panel1.add(new JLabel());
			for(int i=0; i<9; i++){
				lab[i]=new JLabel(str0[i], JLabel.CENTER);
				panel1.add(lab[i]);
			}
			panel1.add(btnS1);
			panel1.add(new JLabel("xy -> uv", JLabel.CENTER));
			for(int i=0; i<9; i++){
				tf[i]=new JTextField(""+abc0[i]);
				panel1.add(tf[i]);
			}
			panel1.add(btnS2);
			panel1.add(new JLabel("uv -> xy", JLabel.CENTER));
			for(int i=0; i<9; i++){
				labi[i]=new JLabel();
				setBF1(labi[i]);
				panel1.add(labi[i]);
			}
			panel1.add(btnAr);
			panel1.setBorder(border2);
			cont.add(panel1, "North");
		}
		panel2.setLayout(new GridLayout(1, 2));
		// panelIndex 0 is the xy diagram and 1 the uv diagram; many JPanel1 branches test it.
		pXY=new JPanel1(0, "xy");
		pUV=new JPanel1(1, "uv");
		panel2.add(pXY); pXY.setBorder(border2);
		panel2.add(pUV); pUV.setBorder(border2);
		cont.add(panel2);
		////////////////////////////////////////////////////////////////////////////
		ActionListener listener=new ActionListener(){
			public void actionPerformed(ActionEvent e){
				Object target=e.getSource();
				if(target==btnS1){
					// btnS1 applies the typed coefficients, while btnS2 restores the defaults and
					// rewrites the fields.
					setABC(1);
				}
				if(target==btnS2){
					setABC(0);
				}
				if(target==btnAr){
					areaMode=1-areaMode;
				}
				repaint();
			}
		};
		///////////////////////////////////////////////////
		btnS1.addActionListener(listener);
		btnS2.addActionListener(listener);
		btnAr.addActionListener(listener);
		///////////////////////////////////////////////////
		setABC(0);							//初期色座標変換
		if(param0==0){
			setInitFig();
		}
		repaint();
	}
	/////////////////////////////////////////////////////////////////////初期値、変更値登録
	public void setABC(int mode){				//mode:0(標準初期値), 1:ユーザ変更値
		if(mode==0){							//default value
			for(int k=0; k<9; k++){
				abc[k]=abc0[k];
				if(param0!=0){
					tf[k].setText(""+abc[k]);
				}
			}
		}
		else{									//user changed value
			for(int k=0; k<9; k++){
				try{
					abc[k]=Double.parseDouble(tf[k].getText());
				}catch(Exception e){
					JOptionPane.showMessageDialog(pf, str0[k]+":　"+tf[k].getText(), "error", JOptionPane.ERROR_MESSAGE);
				}
			}
		}
		// The denominator c1x+c2y+c3 is linear, so being positive at the corners
		// (0,0),(1,0),(1,1),(0,1) keeps it positive over the unit square holding the xy plot. The
		// defaults give 3, 1, 13 and 15. On failure the method returns early: a1..C3, labi and
		// abcFlag keep the earlier state, though abc already holds the rejected values.
		if((abc[6]*0+abc[7]*0+abc[8])<=0 ||
		   (abc[6]*1+abc[7]*0+abc[8])<=0 ||
		   (abc[6]*1+abc[7]*1+abc[8])<=0 ||
		   (abc[6]*0+abc[7]*1+abc[8])<=0 ){
			JOptionPane.showMessageDialog(pf, "c1x + c2y + c3 <= 0", "error", JOptionPane.ERROR_MESSAGE);
			return;
		}
														//逆行列変換（u, vから x, yへの変換式）
														//u = (a1x + a2y + a3)/(c1x + c2y + c3)
														//v = (b1x + b2y + b3)/(c1x + c2y + c3)
		a1=abc[0]; a2=abc[1]; a3=abc[2];
		b1=abc[3]; b2=abc[4]; b3=abc[5];
		c1=abc[6]; c2=abc[7]; c3=abc[8];
		// The adjugate is the inverse times the determinant. Both reverse formulas divide by
		// C1u+C2v+C3 scaled by the same factor, so the determinant cancels and is never computed.
		// Defaults give A1=18, B2=12, C1=12, C2=-48, C3=24, all others 0: x=3u/(2u-8v+4),
		// y=2v/(2u-8v+4).
		iabc[0]= b2*c3-b3*c2;
		iabc[1]=-a2*c3+a3*c2; 
		iabc[2]= a2*b3-a3*b2;
		iabc[3]=-b1*c3+b3*c1;
		iabc[4]= a1*c3-a3*c1;
		iabc[5]=-a1*b3+a3*b1;
		iabc[6]= b1*c2-b2*c1;
		iabc[7]=-a1*c2+a2*c1;
		iabc[8]= a1*b2-a2*b1;			
		A1=iabc[0]; A2=iabc[1]; A3=iabc[2];
		B1=iabc[3]; B2=iabc[4]; B3=iabc[5];
		C1=iabc[6]; C2=iabc[7]; C3=iabc[8];
		for(int k=0; k<9; k++){
			if(param0!=0){
				labi[k].setText(""+iabc[k]);
			}
		}
		// Both panels rebuild their backgrounds on the next paint, so the uv locus is redrawn with
		// the new mapping.
		abcFlag[0]=abcFlag[1]=1;
	}
	/////////////////////////////////////////////////////
	public void setBF1(JLabel label){
		label.setBorder(BorderFactory.createLineBorder(Color.GREEN, 1));
		label.setForeground(Color.BLUE);
	}
	/**
	 * Replaces dd and n with seven sample figures: three points, two lines and a circle entered in
	 * xy, and one circle entered in uv.
	 */
	public void setInitFig(){
		double[][] ds={	//入力色度図(0: xy, 1: uv), 型(0点, 1直線, 2円), x1, y1, x2, y2
						{0,	0,	0.3, 	0.3, 	0, 	0,},
						{0, 0,	0.2, 	0.7, 	0, 	0,},
						{0, 0, 	0.6, 	0.3, 	0,	0,},
						{0, 1, 	0.5, 	0.2, 	0.1, 	0.7,},
						{0, 1, 	0.2, 	0.1, 	0.5, 	0.4,},
						{0, 2, 	0.3, 	0.3, 	0.5, 	0.3,},
						{1, 2, 	0.3, 	0.2, 	0.4, 	0.2,},
		};
		n=ds.length;
		for(int i=0; i<n; i++){
			for(int j=0; j<6; j++){
				dd[i][j]=ds[i][j];
			}
		}
	}
 ////////////////////////////// Inner Class  (JPanel1)
	class JPanel1 extends JPanel{			//  色度図パネルクラス
		//////////////////////////////////////////////////////
		int panelIndex=0;
		/**
		 * ph is the panel header: the title label on top and the ph1 button grid below it.
		 */
		JPanel ph=new JPanel();		JLabel labh=new JLabel("", JLabel.CENTER);
		JPanel ph1=new JPanel();
		/**
		 * Rows are header, inside the locus, inside the triangle; columns are caption, Red, Green,
		 * Blue, Total. The labels are created only in initA.
		 */
		JLabel[][] labE1=new JLabel[3][5];		//面積表示（絶対・相対）
		Color col1=new Color(255,204,255);		//薄紫
		Color col2=new Color(204,255,255);		//水色
		Color col3=new Color(255,255,204);		//黄色
		JButton btnP=new JButton("Point");
		JButton btnL=new JButton("Line");
		JButton btnC=new JButton("Circle");
		JButton btnD=new JButton("Delete");
		JButton btnClear=new JButton("Clear");
		JPanel p1;
		/**
		 * w1,h1 are the size of p1, read at each paint. x0,y0 are the pixel position of the
		 * diagram origin, one tenth of the width from the left and nine tenths of the height down.
		 */
		int w1, h1, x0, y0; 
		/**
		 * Right and top margins, 1/20 of the size, set only when paint1 rebuilds the background;
		 * they stay 0 until the first paint, so earlier click tests use zero margins.
		 */
		int dx, dy;
		/**
		 * Axis spans in tenths: a value v maps to pixel x0+(w1-x0-dx)*v*10/nx. With w1=360: x0=36,
		 * dx=18, plot width 306, so v=0.5 lands at pixel 189.
		 */
		int nx=10, ny=10;
		int xpos, ypos;
		/**
		 * Cached background (grid, labels, shaded locus); the shading fills thousands of small
		 * rectangles, so it is redrawn only when paint1's rebuild test fires.
		 */
		Image offs;
		Graphics offg;
		int w1b=0,h1b=0;							//w1, h1 の変更検出用
		//
		double XR=0.64, YR=0.33, XG=0.30, YG=0.60, XB=0.15, YB=0.06;			//初期色定数 for NTSC color
		double XW=0.3127, YW=0.3291;											//標準光源色
		double GAM=0.80;
		double ZR=1-(XR+YR), ZG=1-(XG+YG), ZB=1-(XB+YB), ZW=1-(XW+YW);
		/**
		 * Scratch output of xyz2rgb; each caller reads it right after the call, before the next
		 * call overwrites it.
		 */
		double R, G, B;				//モニタ出力 ＲＧＢ
		/**
		 * paint1Area relies on this normalisation, which makes the dominant component exactly 1.
		 */
		int rgbMode=1;				//1: ＲＧＢを最大成分で正規化
		int RGBModel=0;				//RGBモデル（setRGBModel参照）
		
		int cmd=0;					//0:点, 1:直線, 2:円
		int nc=0;					//クリック済みの点の数
		int[] xc=new int[2], yc=new int[2];
		Color colBtn;
		String[] strXU={"x", "u"};
		String[] strYV={"y", "v"};
		/**
		 * Copied when the panel is built, so later changes to XR..YB do not move the triangle.
		 */
		double[][] ts={{XR, YR},{XG, YG}, {XB, YB}};				//三角形の頂点 R, G, B の色度
		/**
		 * Indexes 0, 1 and 2 hold the Red, Green and Blue sectors and index 3 their sum; each "p"
		 * array holds the same values divided by index 3.
		 */
		double[] area1=new double[4];						//色度図内部 area: R, G, B, Total			
		double[] area1p=new double[4];						//色度図内部 percent area									
		double[] area2=new double[4];						//三角形内部 area: R, G, B, Total						
		double[] area2p=new double[4];						//三角形内部 percent area									
		/**
		 * [0] is where blue stops being dominant, [1] where green stops, [2] where red stops, all
		 * in this panel's coordinates.
		 */
		double[][] xym=new double[3][2];					//色域の境界座標
		/**
		 * [k] is where the ray from the white point through xym[k] meets the matching triangle
		 * edge.
		 */
		double[][] xym3=new double[3][2];					//三角形上の境界座標
		///////////////////////////////////////////////////////////////////
		public JPanel1(int panelIndex, String title0){
			this.panelIndex=panelIndex;
			// In plain mode the uv panel spans 0 to 0.7 on both axes instead of 0 to 1.
			if(param0==0 && panelIndex==1){
				ny=7; nx=7;
			}
			this.setLayout(new BorderLayout());

			ph.setLayout(new BorderLayout());
			ph.add(labh,"North");
	    
			labh.setText(title0+" 色度図");
			ph1.setLayout(new GridLayout(1, 5));
			// initA turns ph1 into a 4-by-5 grid, so the five buttons added next fill its fourth
			// row.
			if(param0==1){
				initA();
			}
			ph1.add(btnP);
			ph1.add(btnL);
			ph1.add(btnC);
			ph1.add(btnD);
			ph1.add(btnClear);
			ph.add(ph1, "Center");
			this.add(ph, "North");

			// w1, h1, x0 and y0 are recomputed before every paint1, so the layout follows resizes.
			p1=new JPanel(){
				public void paint (Graphics g){
					super.paint(g);
					w1=getWidth(); 
					h1=getHeight();
					x0=w1/10;
					y0=h1*9/10;
					paint1(g);
				}
			};
			this.add(p1);
			//マウス押し下げ時イベント処理
			p1.addMouseListener(new MouseAdapter(){
				// A click in the other diagram since this panel's last one has changed xuMode, so
				// this panel's half-entered figure is dropped.
				public void mousePressed(MouseEvent e){
					if(panelIndex != xuMode){										//別の色度図に切り替えたら入力途中の点を破棄
						nc=0;
					}
					xuMode=panelIndex;
					int x=e.getX(),  y=e.getY();
					// The top-right corner cell toggles the cursor readout; the test runs in
					// either panel, though the box is drawn only on the xy panel.
					if(x> w1-dx && y < dy){
						xyMode=1-xyMode;
						repaint();
						return;
					}
					// The bottom-right cell toggles the triangle; triMode is shared, so the whole
					// applet is repainted.
					if(y> h1-dy+2 && x > w1-dx){
						triMode=1-triMode;
						pf.repaint();
						return;
					}					
					// Only clicks inside the plot rectangle become figure input.
					if(x >= x0 && x <= w1-dx && y >= dy && y <= y0){
	  					clickP(x, y);
	  					return;
					}
				}
			});

			p1.addMouseMotionListener(
				new MouseMotionListener(){
					// After calcPos the whole applet repaints, so the other panel's crosshair
					// moves to the matching point too.
					public void mouseMoved(MouseEvent e){
						xpos=e.getX();
						ypos=e.getY();
					
						calcPos();
					
						pf.repaint();
					}
					public void mouseDragged(MouseEvent e){
					}
				}
			);
			// n and dd are shared, so Delete or Clear in either panel removes figures from both
			// diagrams.
			ActionListener listener=new ActionListener(){
				public void actionPerformed(ActionEvent e){
					Object target=e.getSource();
					// At capacity only Delete and Clear go on.
					if(n >= NMAX && target!=btnD && target!=btnClear){		//数制限
						return;
					}
					// Any button drops clicks already made for an unfinished figure.
					nc=0;
					if(target==btnP){
						cmd=0;
					}
					if(target==btnL){
						cmd=1;
					}
					if(target==btnC){
						cmd=2;
					}
					if(target==btnD){
						if(n>0){
							// Removes the most recently added figure; does nothing when n is 0.
							n--;
						}
					}
					if(target==btnClear){
						n=0;
					}
					pf.repaint();
				}
			};
			///////////////////////////////////////////////////
			btnP.addActionListener(listener);
			btnL.addActionListener(listener);
			btnC.addActionListener(listener);
			btnD.addActionListener(listener);
			btnClear.addActionListener(listener);
			///////////////////////////////////////////////////
			colBtn=btnP.getBackground();
			// Loads the primaries before the first paint.
			setRGBModel();
			setToolTipText();
		}
		//////////////////////////////////////////////////////
		public void initA(){
			// Three label rows are added here; the constructor then adds the five buttons as the
			// fourth row.
			ph1.setLayout(new GridLayout(4, 5));
			for(int i=0; i<3; i++){			//見出し、色度図内部、三角形内部（行）
				for(int j=0; j<5; j++){		//見出し、Red, Green, Blue, Total（列）
					if(i==0){
						labE1[i][j]=new JLabel("", JLabel.CENTER);
					}
					else{
						labE1[i][j]=new JLabel("", JLabel.RIGHT);
					}
					setBF1(labE1[i][j]);
					// A JLabel is not opaque by default, so its background colour would not show
					// without this.
					labE1[i][j].setOpaque(true);
					ph1.add(labE1[i][j]);
				}
			}
			labE1[0][0].setText("面積");
			labE1[0][1].setText("Red");
			labE1[0][2].setText("Green");
			labE1[0][3].setText("Blue");
			labE1[0][4].setText("Total");
			labE1[1][0].setText("色度図内部");
			labE1[2][0].setText("３角形内部");
			for(int i=0; i<3; i++){
				labE1[i][0].setBackground(col1);
			}
			for(int i=0; i<3; i++){
				for(int j=1; j<4; j++){
					labE1[i][j].setBackground(col2);
				}
			}
			for(int i=0; i<3; i++){
				labE1[i][4].setBackground(col3);
			}
		}
		//////////////////////////////////////////////////////
		public double calcArea(double x0, double y0, double x1, double y1, double x2, double y2){
			// Signed area of the triangle (x0,y0),(x1,y1),(x2,y2), positive for clockwise order in
			// y-up coordinates. Example (0,0),(0,1),(1,0): (1*1-0*0)/2=0.5; reversing the order
			// gives -0.5.
			double s=((x2-x0)*(y1-y0)-(x1-x0)*(y2-y0))/2;
			return(s);
		}
		public void calcCP(double x1, double y1, double x2, double y2,  double x3, double y3, double x4, double y4,   double[] cp){
			//(x1, y1)-(x2, y2) の延長線と (x3, y3)-(x4, y4) を通る直線の交点を cp に返す
			double bot, top, t;
			// Puts P=P1+t(P2-P1) on the line P3-P4 by making the cross product of P-P3 and P4-P3
			// zero. top and bot are both negated, so their ratio is unchanged.
			top=-(x3-x1)*(y4-y3)+(x4-x3)*(y3-y1);
			bot=-(x2-x1)*(y4-y3)+(x4-x3)*(y2-y1);
			// For parallel lines bot is 0, and the double division gives an infinite or NaN t
			// rather than throwing.
			t=top/bot;
			cp[0]=x1+t*(x2-x1);
			cp[1]=y1+t*(y2-y1);
		}
		///////////////////////////////////////////////////
		public void calcPos(){
			//表示域
			if(xyMode==1 && xpos>x0 && xpos<w1-dx && ypos>dy && ypos<y0){
				// Reverses the plotting formula: with x0=36, plot width 306 and nx=10, xpos 189
				// gives (189-36)/306 = 0.5.
				double xVal0t=(double)(xpos-x0)/(w1-x0-dx)*nx/10;
				double yVal0t=(double)(y0-ypos)/(y0-dy)*ny/10;
				// The xy panel derives u,v with the forward mapping; the uv panel derives x,y with
				// the reverse one.
				if(panelIndex==0){
					xVal=xVal0t;
					yVal=yVal0t;
					//u=(a1x+a2y+a3)/(c1x+c2y+c3)
					//v=(b1x+b2y+b3)/(c1x+c2y+c3)
					double d;
					d=c1*xVal+c2*yVal+c3;
					uVal=(a1*xVal+a2*yVal+a3)/d;
					vVal=(b1*xVal+b2*yVal+b3)/d;
				}
				else{
					uVal=xVal0t;
					vVal=yVal0t;
					double d;
					d=C1*xVal0t+C2*yVal0t+C3;	
					xVal=(A1*uVal+A2*vVal+A3)/d;
					yVal=(B1*uVal+B2*vVal+B3)/d;
				}
				//カーソル位置の色
				xyz2rgb(xVal, yVal, (1-xVal-yVal));
				// Copied at once because the next xyz2rgb call, for example during painting,
				// overwrites R, G and B.
				rVal=R;
				gVal=G;
				bVal=B;
				xyModeIn[panelIndex]=1;
			}
			else{
				// Clears only this panel's flag; the other panel's flag is left as it was.
				xyModeIn[panelIndex]=0;
			}
		}
		/////////////////////////////////////////////////////////////////////
		public void clickP(int x, int y){
			// At most two clicks are kept.
			if(nc < 2){
				xc[nc]=x; yc[nc]=y;					//一時表示用点座標
				nc++;
			}
			switch(cmd){
				case 0:
					// A point is stored on the first click.
					if(nc==1){
						setP();
					}
					break;
				case 1:
					if(nc==2){
						// setL keeps the end point as the next start, so further clicks keep
						// extending a polyline.
						setL();
					}
					break;
				case 2:
					if(nc==2){
						// The first click is the centre and the second a point on the circle.
						setC();
					}
					break;
			}
			pf.repaint();
		}
		////////////////////////////////////////////////////////////////////////////
		public void paint (Graphics g){
			super.paint(g);
		}
		////////////////////////////////////////////////////////////////////////////
   		public void paint1(Graphics g){
   			// The active drawing mode's button turns green; the others get their default colour
   			// back.
   			btnP.setBackground(colBtn); if(cmd==0){btnP.setBackground(Color.GREEN);}
   			btnL.setBackground(colBtn); if(cmd==1){btnL.setBackground(Color.GREEN);}
   			btnC.setBackground(colBtn); if(cmd==2){btnC.setBackground(Color.GREEN);}
   			// Rebuild the cached background on resize, after setRGBModel zeroes w1b, or after a
   			// coefficient change.
   			if(w1 != w1b || h1 != h1b || abcFlag[panelIndex]==1){							//サイズまたは matrix 変更時に背景を再作成
   				offs=createImage(w1, h1);
   				offg=offs.getGraphics();
   				offg.setColor(Color.WHITE);
   				offg.fillRect(0, 0, w1, h1);
   				Graphics g2=offg;
   				w1b=w1; h1b=h1; abcFlag[panelIndex]=0;
   				// The margins depend only on the size, so they are recomputed only here.
   				dx=w1/20; dy=h1/20;
   				//scale
   				for(int i=0; i<=nx; i++){
   					g2.setColor(new Color(221, 221, 221));
   					// Tick labels read i/10, so with nx=7 the axis ends at 0.7.
   					g2.drawLine(x0+(w1-x0-dx)*i/nx, dy, x0+(w1-x0-dx)*i/nx, y0);
   					g2.setColor(Color.BLUE);
   					g2.drawString(""+i/10.0, x0+(w1-x0-dx)*i/nx-10, y0+15);
   				}
   				for(int i=0; i<=ny; i++){
   					g2.setColor(new Color(221, 221, 221));
   					g2.drawLine(x0, y0-(y0-dy)*i/ny, w1-dx, y0-(y0-dy)*i/ny);
		   			g2.setColor(Color.BLUE);
   					g2.drawString(""+i/10.0, x0-20, y0-(y0-dy)*i/ny+5);
   				}
   				g2.setColor(Color.BLACK);
				g2.drawString(strXU[panelIndex], w1/2, h1-10);
				g2.drawString(strYV[panelIndex], 5, y0*2/5);
				g2.setColor(Color.BLACK);
   				g2.drawRect(x0, dy, w1-x0-dx, y0-dy);							//大枠
	   			g2.setColor(Color.GRAY);
	   			if(panelIndex==0){
   					// In the xy panel this is the line x+y=1, from (0,1) to (1,0), where z is 0.
   					g2.drawLine(x0, dy, w1-dx, y0);	//対角線
	   			}
	   			paint1IN(g2);
	   			// The cached image is copied first so the overlays below are drawn on top of it.
	   			g.drawImage(offs, 0, 0, this);
   				if(param0==1){
   					// Called only when param0 is 1 because labE1 exists only then; the areas are
   					// recomputed on every paint.
   					paint1Area();
   				}
   				if(triMode==1){
   					// Drawn straight onto the screen, not into the cache, so toggling the triangle
   					// needs no rebuild.
   					paint1Triangle(g, 1);
   				}

   			}else{
   				g.drawImage(offs, 0, 0, this);

   				if(param0==1){
   					paint1Area();
   				}
   				if(triMode==1){
				   paint1Triangle(g, 1);
				}
   			}
  			// The readout and the figures come last so they stay visible over the triangle.
  			paint1XYRGB(g);
  			paint1Fig(g);
   		}
   		//////////////////////////////////////////////////////
   		public void paint1Area(){							//色域面積算出
   			// Triangle vertices in this panel's coordinates.
   			double[][] ds=new double[3][2];				//三角形の頂点座標
   			double xc=0, yc=0, r1=0, xmo=0, ymo=0;
   			double rx, ry, xa, ya, xb, yb, x3, y3, x3m, y3m, as, xop, yop;
   			int np;
   			// The white point is the common apex of the fan triangles whose signed areas add up to
   			// the locus area.
   			double xm1=XW, ym1=YW;
   			// Starts in the blue sector because the walk begins at the first row, the
   			// short-wavelength end.
   			int col=2;																	//initial col(area output)
   			for(int i=0; i<4; i++){
   				area1[i]=0;	area1p[i]=0.0;
   				area2[i]=0;	area2p[i]=0.0;
   			}
   			if(panelIndex != 0){
   				double d10=c1*xm1+c2*ym1+c3;
    			double u10=(a1*xm1+a2*ym1+a3)/d10;									//xy -> uv 座標変換
    			double v10=(b1*xm1+b2*ym1+b3)/d10;
    			xm1=u10; ym1=v10;
   			}
   			// Segment i runs from row i to row i+1; the last segment runs from the final row back
   			// to row 0.
   			for(int i=0; i<lxy.length; i++){
				rx=lxy[i][1]; ry=lxy[i][2];
				if(panelIndex != 0){
					double d1=c1*rx+c2*ry+c3;
					double ru=(a1*rx+a2*ry+a3)/d1;									//xy -> uv 座標変換
					double rv=(b1*rx+b2*ry+b3)/d1;
					rx=ru; ry=rv;
				}
				// xa is the segment end and xb the point after it, which sets the curve's tangent
				// at xa.
				if(i < lxy.length-2){
					xa  =lxy[i+1][1]; ya  =lxy[i+1][2];
					xb  =lxy[i+2][1]; yb  =lxy[i+2][2];
		   			if(panelIndex != 0){
		   				double d1=c1*xa+c2*ya+c3;
		    			double u10=(a1*xa+a2*ya+a3)/d1;									//xy -> uv 座標変換
		    			double v10=(b1*xa+b2*ya+b3)/d1;
		    			xa=u10; ya=v10;
		   				
		   				d1=c1*xb+c2*yb+c3;
		    			u10=(a1*xb+a2*yb+a3)/d1;
		    			v10=(b1*xb+b2*yb+b3)/d1;
		    			xb=u10; yb=v10;
		   			}
				}
				else if(i < lxy.length-1){
					xa  =lxy[i+1][1]; ya  =lxy[i+1][2];
					xb  =lxy[0][1]; yb  =lxy[0][2];
		   			if(panelIndex != 0){
		   				double d1=c1*xa+c2*ya+c3;
		    			double u10=(a1*xa+a2*ya+a3)/d1;									//xy -> uv 座標変換
		    			double v10=(b1*xa+b2*ya+b3)/d1;
		    			xa=u10; ya=v10;
		   				
		   				d1=c1*xb+c2*yb+c3;
		    			u10=(a1*xb+a2*yb+a3)/d1;
		    			v10=(b1*xb+b2*yb+b3)/d1;
		    			xb=u10; yb=v10;
		   			}	
				}
				else{
					xa  =lxy[0][1]; ya  =lxy[0][2];
		   			if(panelIndex != 0){
		   				double d1=c1*xa+c2*ya+c3;
		    			double u10=(a1*xa+a2*ya+a3)/d1;									//xy -> uv 座標変換
		    			double v10=(b1*xa+b2*ya+b3)/d1;
		    			xa=u10; ya=v10;
		   			}
		   			xb=xa; yb=ya;
				}
				// The first and last segments have no earlier neighbour, so the start control
				// point sits one third along the chord.
				if(i==0 || i == lxy.length-1){
	   				double dabx=xa-rx, daby=ya-ry;
	   				r1=Math.sqrt(dabx*dabx+daby*daby);
	   				x3=dabx/r1; y3=daby/r1;
		   			xc=rx+x3*r1/3; yc=ry+y3*r1/3;
				}
				// The end control point lies one third of the chord length back from xa, along the
				// direction from rx to xb. The next segment's start control point uses the same
				// direction, so the curve is smooth at each join.
				double dacx=xb-rx, dacy=yb-ry;
				double r2=Math.sqrt(dacx*dacx+dacy*dacy);
	   			x3=dacx/r2; y3=dacy/r2;
	   			x3m=xa-x3*r1/3; y3m=ya-y3*r1/3;
		   		// About three samples per vertical pixel of chord length, with at least 5.
		   		np=(int)(r1*(y0-dy)*10/ny*3);
	   			if(np < 5){
	   				np=5;
	   			}

				for(int j=0; j<=np; j++){												//３次ベジェ曲線
	   				as=(double)j/np;
    				// Cubic Bézier from rx,ry through control points xc,yc and x3m,y3m to xa,ya.
    				xop=rx*(1-as)*(1-as)*(1-as)+xc*3*(1-as)*(1-as)*as+x3m*3*(1-as)*as*as+xa*as*as*as;
    				yop=ry*(1-as)*(1-as)*(1-as)+yc*3*(1-as)*(1-as)*as+y3m*3*(1-as)*as*as+ya*as*as*as;

					if(panelIndex==0){
						xyz2rgb(xop, yop, (1-xop-yop));
					}
		   			else{
	   					double dd=C1*xop+C2*yop+C3;
	    				double x0=(A1*xop+A2*yop+A3)/dd;									//uv -> xy 座標変換
	    				double y0=(B1*xop+B2*yop+B3)/dd;
						xyz2rgb(x0, y0, (1-x0-y0));
					}
					//色域の境界（R, G, B のいずれかが 1 未満になる点）で領域を切り替える
					if(col==2 && B < 1){
						col=1;
						xym[0][0]=xop; xym[0][1]=yop;
					}
					else if(col==1 && G < 1){
						col=0;
						xym[1][0]=xop; xym[1][1]=yop;
					}
					else if(col==0 && R < 1){
						col=2;
						xym[2][0]=xop; xym[2][1]=yop;
					}
					// The j=0 sample equals the previous segment's end, so it is skipped; each
					// later sample adds the fan triangle (white, previous sample, this sample) to
					// the current sector.
					if(j>0){
						area1[col]+=calcArea(xm1, ym1,  xmo, ymo,  xop, yop);		//面積 R, G, B別に加算
					}
		    		xmo=xop;
					ymo=yop;
				}
				double dabx=xb-xa, daby=yb-ya;
				r1=Math.sqrt(dabx*dabx+daby*daby);
				// Uses the same x3 as this segment's end control point, keeping the join smooth.
				xc=xa+x3*r1/3; yc=ya+y3*r1/3;			//次区間の制御点
			}
			DecimalFormat df=new DecimalFormat("0.0% ");
			area1[3]=area1[0]+area1[1]+area1[2];		//Area計算（Sum）
			for(int j=0; j<4; j++){
				area1p[j]=area1[j]/area1[3];
			}
			for(int i=0; i<3; i++){
				if(panelIndex==0){
					ds[i][0]=ts[i][0];	ds[i][1]=ts[i][1];
				}
				else{
					double d10=c1*ts[i][0]+c2*ts[i][1]+c3;
					ds[i][0]=(a1*ts[i][0]+a2*ts[i][1]+a3)/d10;									//xy -> uv 座標変換
					ds[i][1]=(b1*ts[i][0]+b2*ts[i][1]+b3)/d10;
				}
			}	
			//白色点から境界点への延長線と三角形の辺との交点
			calcCP(xm1, ym1,  xym[0][0], xym[0][1],  ds[2][0], ds[2][1],  ds[1][0], ds[1][1],  xym3[0]);
			calcCP(xm1, ym1,  xym[1][0], xym[1][1],  ds[1][0], ds[1][1],  ds[0][0], ds[0][1],  xym3[1]);
			calcCP(xm1, ym1,  xym[2][0], xym[2][1],  ds[0][0], ds[0][1],  ds[2][0], ds[2][1],  xym3[2]);
			//三角形内部の R, G, B 別面積
			for(int i=0; i<3; i++){
				// i=0 gives j1=1, j2=2; i=1 gives 0, 1; i=2 gives 2, 0. Each vertex's sector is
				// the quadrilateral white point, entry crossing, vertex, exit crossing, added as
				// two fan triangles in the locus order.
				int j1=(4-i)%3, j2=(2-i)%3;
   				area2[i]=calcArea(xm1, ym1, xym3[j1][0], xym3[j1][1], ds[i][0], ds[i][1]);
    			area2[i]+=calcArea(xm1, ym1, ds[i][0], ds[i][1], xym3[j2][0], xym3[j2][1]);
				area2[3]+=area2[i];
			}
			for(int j=0; j<4; j++){
				area2p[j]=area2[j]/area2[3];
				if(areaMode==0){
					labE1[1][j+1].setText(df3.format(area1[j]));
					labE1[2][j+1].setText(df3.format(area2[j]));
				}
				else{
					labE1[1][j+1].setText(df.format(area1p[j]));
					labE1[2][j+1].setText(df.format(area2p[j]));
				}
			}
   		}
		/////////////////////////////////////////////////////////////////////
		public void paint1IN(Graphics g){
			// Draws the locus into the cached background using the same Bézier chain as
			// paint1Area, and shades it with rays from the white point to each curve sample.
			double rx, ry, xa, ya, xb, yb, x3, y3, x3m, y3m;
			double xc=0, yc=0, r1=0;
			double as, xp, yp;
			int xps, yps;
			int xak=0,yak=0;						//各区間の始点の画面座標
			// The number of steps per ray scales with the panel width.
			int mx=w1*5/4;
			double xm, ym,  xm1=XW, ym1=YW;
			int xms, yms;
			if(panelIndex != 0){
				double d10=c1*xm1+c2*ym1+c3;
				double u10=(a1*xm1+a2*ym1+a3)/d10; double v10=(b1*xm1+b2*ym1+b3)/d10;
				xm1=u10; ym1=v10;
			}
			// White point in pixels; each ray starts here.
			int xm1s=x0+(int)((w1-x0-dx)*xm1*10/nx), ym1s=y0-(int)((y0-dy)*ym1*10/ny);
			for(int i=0; i < lxy.length; i++){
				rx=lxy[i][1]; ry=lxy[i][2];
				if(panelIndex != 0){
					double d1=c1*rx+c2*ry+c3;
					double ru=(a1*rx+a2*ry+a3)/d1;									//xy -> uv 座標変換
					double rv=(b1*rx+b2*ry+b3)/d1;
					rx=ru; ry=rv;
				}
				if(i < lxy.length-2){
					xa  =lxy[i+1][1]; ya  =lxy[i+1][2];
					xb  =lxy[i+2][1]; yb  =lxy[i+2][2];
		   			if(panelIndex != 0){
		   				double d1=c1*xa+c2*ya+c3;
		    			double u10=(a1*xa+a2*ya+a3)/d1;									//xy -> uv 座標変換
		    			double v10=(b1*xa+b2*ya+b3)/d1;
		    			xa=u10; ya=v10;
		   				
		   				d1=c1*xb+c2*yb+c3;
		    			u10=(a1*xb+a2*yb+a3)/d1;
		    			v10=(b1*xb+b2*yb+b3)/d1;
		    			xb=u10; yb=v10;
		   			}
				}
				else if(i < lxy.length-1){
					xa  =lxy[i+1][1]; ya  =lxy[i+1][2];
					xb  =lxy[0][1]; yb  =lxy[0][2];
		   			if(panelIndex != 0){
		   				double d1=c1*xa+c2*ya+c3;
		    			double u10=(a1*xa+a2*ya+a3)/d1;									//xy -> uv 座標変換
		    			double v10=(b1*xa+b2*ya+b3)/d1;
		    			xa=u10; ya=v10;
		   				
		   				d1=c1*xb+c2*yb+c3;
		    			u10=(a1*xb+a2*yb+a3)/d1;
		    			v10=(b1*xb+b2*yb+b3)/d1;
		    			xb=u10; yb=v10;
		   			}
				}
				else{
					xa  =lxy[0][1]; ya  =lxy[0][2];
		   			if(panelIndex != 0){
		   				double d1=c1*xa+c2*ya+c3;
		    			double u10=(a1*xa+a2*ya+a3)/d1;									//xy -> uv 座標変換
		    			double v10=(b1*xa+b2*ya+b3)/d1;
		    			xa=u10; ya=v10;
		   			}
		   			xb=xa; yb=ya;
				}
				if(i==0 || i == lxy.length-1){
	   				double dabx=xa-rx, daby=ya-ry;
	   				r1=Math.sqrt(dabx*dabx+daby*daby);
	   				x3=dabx/r1; y3=daby/r1;
		   			xc=rx+x3*r1/3; yc=ry+y3*r1/3;
				}
				double dacx=xb-rx, dacy=yb-ry;
				double r2=Math.sqrt(dacx*dacx+dacy*dacy);
	   			x3=dacx/r2; y3=dacy/r2;
	   			x3m=xa-x3*r1/3; y3m=ya-y3*r1/3;			//ｘ３、y３：単位ベクトル

		   		// About 1.5 samples per vertical pixel of chord length, with at least 5.
		   		int nFG=(int)(r1*(y0-dy)*10/ny*1.5);
	   			if(nFG < 5){
	   				nFG=5;
	   			}
				for(int j=0; j<=nFG; j++){												//３次ベジェ曲線
					as=(double)j/nFG;
    				xp=rx*(1-as)*(1-as)*(1-as)+xc*3*(1-as)*(1-as)*as+x3m*3*(1-as)*as*as+xa*as*as*as;
    				yp=ry*(1-as)*(1-as)*(1-as)+yc*3*(1-as)*(1-as)*as+y3m*3*(1-as)*as*as+ya*as*as*as;
    				//画面座標
					xps=x0+(int)((w1-x0-dx)*xp*10/nx);
					yps=y0-(int)((y0-dy)*yp*10/ny);	
					// The first sample is this row's locus point; it is kept for the wavelength
					// marker.
					if(j==0){																// 波長表示のための座標保存
						xak=xps; yak=yps;
					}				
					for(int m=0; m <= mx; m++){											//白色点からのグラデーション
						xm=xm1+(xp-xm1)*m/mx;
						ym=ym1+(yp-ym1)*m/mx;
						// Screen positions are interpolated in step with the diagram coordinates,
						// so no pixel mapping is needed inside the loop.
						xms=xm1s+(xps-xm1s)*m/mx;
						yms=ym1s+(yps-ym1s)*m/mx;
						if(panelIndex==0){
							xyz2rgb(xm, ym, (1-xm-ym));	
						}
			   			else{
					   		double d10=C1*xm+C2*ym+C3;
			    			// These local x0 and y0 hide the pixel-origin fields only inside this
			    			// block.
			    			double x0=(A1*xm+A2*ym+A3)/d10;										//uv -> xy 座標変換
			    			double y0=(B1*xm+B2*ym+B3)/d10;
							xyz2rgb(x0, y0, (1-x0-y0));
						}
	    				g.setColor(new Color((float)R, (float)G, (float)B));
						// Within 0.1 of the white point the rays are dense, so 1-pixel dots are
						// enough; farther out 2-pixel dots cover the gaps between rays.
						if(Math.abs(xm-xm1)<0.1 && Math.abs(ym-ym1) < 0.1){				//白色点付近は細かく描画
	    					g.fillRect(xms, yms, 1, 1);
	    				}
	    				else{
	    					g.fillRect(xms, yms, 2, 2);
	    				}
	    			}	 																	//end (int m=0; m <= mx; m++)
	    		}																			//end for(int j=0; j<=nFG; j++)
		    	//波長表示
	    		g.setColor(Color.BLACK);
	    		g.drawRect(xak, yak, 1, 1);
				g.setColor(Color.GRAY);
   				// Rows 0 and 7–13 (380, 450–510 nm) are labelled on the left, rows 14–23 (520–610
   				// nm) and the last row (780) on the right; other rows get only the marker.
   				if(i == 0 || (i > 6 && i < 14)){
   					g.drawString(""+((int)lxy[i][0]), xak-25, yak);
   				}
   				else if((i > 13 && i < 24) || i == lxy.length-1){
   					g.drawString(""+((int)lxy[i][0]), xak+2, yak);
   				}
				double dabx=xb-xa, daby=yb-ya;
				r1=Math.sqrt(dabx*dabx+daby*daby);
				xc=xa+x3*r1/3; yc=ya+y3*r1/3;			//次区間の制御点
			}																					
		}																						
		/////////////////////////////////////////////////////////////////////
		public void paint1XYRGB(Graphics g){
			// The toggle boxes appear only on the xy panel; a filled box means the mode is on.
			if(panelIndex==0){									//xy色度図
				g.setColor(Color.GREEN);				//mode display
				if(xyMode==0){
					g.drawRect(w1-dx, 0, dx, dy-2);
				}
				else{
					g.fillRect(w1-dx, 0, dx, dy-2);
				}
				if(triMode==0){
					g.drawRect(w1-dx, h1-dy+2, dx, dy-2);
				}
				else{
					g.fillRect(w1-dx, h1-dy+2, dx, dy-2);
				}
				g.setColor(Color.MAGENTA);
				g.drawString("co", w1-dx+2, dy-5);
				g.drawString("tr", w1-dx+4, h1-3);	
			}
			///////////////////////////////////////////////////////////////////カーソル位置の座標と色の表示
			double uu=0, vv=0;
			// Both panels draw the crosshair while the cursor is in either one, since calcPos
			// fills both the xy and the uv values.
			if(xyModeIn[0] + xyModeIn[1] > 0){
				if(panelIndex==0){
					uu=xVal;
					vv=yVal;
				}
				else{
					uu=uVal;
					vv=vVal;
				}
				int x1=x0+(int)((w1-x0-dx)*uu*10/nx), y1=y0-(int)((y0-dy)*vv*10/ny);
				g.setColor(Color.BLACK);
				g.drawLine(x1-5, y1, x1+5, y1);
				g.drawLine(x1, y1-5, x1, y1+5);
				g.setColor(Color.BLUE);
				// The readout sits 80% of the way across the plot.
				g.drawString(strXU[panelIndex]+": "+df3.format(uu), x0+(w1-x0-dx)*8/10, dy+(y0-dy)*1/20);
				g.drawString(strYV[panelIndex]+": "+df3.format(vv), x0+(w1-x0-dx)*8/10, dy+(y0-dy)*2/20);
				g.drawString("r : "+df3.format(rVal), x0+(w1-x0-dx)*8/10, dy+(y0-dy)*4/20);
				g.drawString("g: "+df3.format(gVal), x0+(w1-x0-dx)*8/10, dy+(y0-dy)*5/20);
				g.drawString("b: "+df3.format(bVal), x0+(w1-x0-dx)*8/10, dy+(y0-dy)*6/20);
			}
		}
		////////////////////////////////////////////////////////////////////////
		public void paint1Fig(Graphics g){
			// mxy is the number of pieces for a line, mo the number of steps around a circle.
			int xys0=0, yys0 =0, xs1, ys1, mxy=10, mo=180;
			double d;  
			int cs;
			double PI2=2*Math.PI;
			for(int i=0; i<n; i++){
				double rx1=dd[i][2], ry1=dd[i][3];	//入力時の色度図での座標 x1, y1, x2, y2
				double rx2=dd[i][4], ry2=dd[i][5];
				cs=0;
				// cs is 1 for a figure entered in xy and drawn in uv (forward), 10 for one entered
				// in uv and drawn in xy (reverse), and 0 otherwise (identity).
				if(dd[i][0]==0 && panelIndex==1){
					cs=1;
				}
				if(dd[i][0]==1 && panelIndex==0){
					cs=10;
				}
				// These locals hide the outer coefficient fields so one formula serves all three
				// cases; case 1 reads the outer values through CIEXYZ2uv2.this.
				double a1, a2, a3, b1, b2, b3, c1, c2, c3;
				switch(cs){
					case 1:	a1=CIEXYZ2uv2.this.a1; a2=CIEXYZ2uv2.this.a2; a3=CIEXYZ2uv2.this.a3;  b1=CIEXYZ2uv2.this.b1; b2=CIEXYZ2uv2.this.b2; b3=CIEXYZ2uv2.this.b3; c1=CIEXYZ2uv2.this.c1; c2=CIEXYZ2uv2.this.c2; c3=CIEXYZ2uv2.this.c3; break;
					case 10: a1=A1; a2=A2; a3=A3;  b1=B1; b2=B2; b3=B3; c1=C1; c2=C2; c3=C3; break;
					// d=1 gives u=x, v=y.
					default:  d=1; a1=d; a2=0; a3=0;  b1=0; b2=d; b3=0; c1=0; c2=0; c3=d; break;
				}
				g.setColor(Color.GRAY);
				// The newest figure is black, all others gray.
				if(i==(n-1)){
					g.setColor(Color.BLACK);				//最後に入力した図形
				}
				switch((int)dd[i][1]){
					case 0:
						d=c1*rx1+c2*ry1+c3;
						double u5=(a1*rx1+a2*ry1+a3)/d;
						double v5=(b1*rx1+b2*ry1+b3)/d;
						int	x5=(int)(x0+(w1-x0-dx)*u5*10/nx);
						int	y5=(int)(y0-(y0-dy)*v5*10/ny);
	    				g.drawLine(x5-1, y5, x5+1, y5);
	    				g.drawLine(x5, y5-1, x5, y5+1);
						break;
					// Sampled at 11 points and drawn as a polyline, so the mapped shape is traced
					// point by point.
					case 1:															//直線（mxy分割）
						for(int j=0; j<=mxy; j++){
							double x6=(rx1+(rx2-rx1)*j/mxy);														//サンプル
							double y6=(ry1+(ry2-ry1)*j/mxy);
							d=c1*x6+c2*y6+c3;
							double u6=(a1*x6+a2*y6+a3)/d;
							double v6=(b1*x6+b2*y6+b3)/d;
							x5=(int)(x0+(w1-x0-dx)*u6*10/nx);												//グラフ座標値
							y5=(int)(y0-(y0-dy)*v6*10/ny);
							if(j>0){
		    					g.drawLine(xys0, yys0, x5, y5);
							}
							xys0=x5; yys0=y5;
						}
						break;
					case 2:						//円（mo分割）
						// The radius is the distance between the two clicks in the input diagram;
						// j=180 returns to angle 2π and closes the loop.
						double rr0=Math.sqrt((rx1-rx2)*(rx1-rx2)+(ry1-ry2)*(ry1-ry2));
						for(int j=0; j<=mo; j++){
							double x6=rx1+rr0*Math.cos(PI2*j/mo);														//サンプル
							double y6=ry1+rr0*Math.sin(PI2*j/mo);
							d=c1*x6+c2*y6+c3;
							double u6=(a1*x6+a2*y6+a3)/d;
							double v6=(b1*x6+b2*y6+b3)/d;
							x5=(int)(x0+(w1-x0-dx)*u6*10/nx);																	//グラフ座標値
							y5=(int)(y0-(y0-dy)*v6*10/ny);
							if(j>0){
		    					g.drawLine(xys0, yys0, x5, y5);
							}
							xys0=x5; yys0=y5;
						}
						break;
				}
			}
			g.setColor(Color.BLACK);			//図形個数
			if(panelIndex==0){
				// The figure count is drawn only on the xy panel.
				g.drawString("n = "+n, 5, h1-2);
			}
			// Clicks for an unfinished figure show as small crosses only in the panel that took
			// them, since nc, xc and yc belong to each panel.
			for(int i=0; i<nc; i++){
	    		xs1=xc[i];
	    		ys1=yc[i];
	    		g.drawLine(xs1-1, ys1, xs1+1, ys1);
    			g.drawLine(xs1, ys1-1, xs1, ys1+1);		
			}
		}
   		////////////////////////////////////////////////////////////////////////
		public void paint1Triangle(Graphics g, int draw){					//RGB三角形表示
			if(draw != 0){
				double[][] ds=new double[3][2];
				for(int i=0; i<3; i++){
					if(panelIndex==0){
						ds[i][0]=ts[i][0];	ds[i][1]=ts[i][1];
					}
					else{
						double d10=c1*ts[i][0]+c2*ts[i][1]+c3;
						ds[i][0]=(a1*ts[i][0]+a2*ts[i][1]+a3)/d10;									//xy -> uv 座標変換
						ds[i][1]=(b1*ts[i][0]+b2*ts[i][1]+b3)/d10;
					}
				}
				paint1Triangle2(g, ds,  "", Color.BLUE, 8);
			}
		}
		public void paint1Triangle2(Graphics g, double[][] ds,  String str2, Color col2, int nb){
  			int xs2, ys2, xs2b=0, ys2b=0, ii;
			// Runs one step past the last vertex and wraps to vertex 0 to close the outline.
			for(int i=0; i<=ds.length; i++){
				ii=i;
				if(i==ds.length){
					ii=0;
				}
	    		xs2=x0+(int)((w1-x0-dx)*ds[ii][0]*10/nx);
    			ys2=y0-(int)((y0-dy)*ds[ii][1]*10/ny);
    			if(i > 0){
		    		g.setColor(col2);
					g.drawLine(xs2b, ys2b, xs2, ys2);
	    			g.fillOval(xs2-2, ys2-2, 4, 4);
	    			g.setColor(Color.WHITE);
	    			g.drawOval(xs2-3, ys2-3, 6, 6);
				}
				xs2b=xs2; ys2b=ys2;
			}
			// An empty str2 ends after the outline, with no legend.
			if(str2.equals("")){
  				return;
  			}
  			g.setColor(col2);
			// Legend line from x=0.7 to 0.8 at height nb/10, with the text starting at 0.8.
			int xp=x0+(w1-x0-dx)*7/nx, yp=y0-(y0-dy)*nb/ny, xp1=x0+(w1-x0-dx)*8/nx;
			g.drawLine(xp, yp-3, xp1-5, yp-3);
			g.drawString(str2, xp1, yp);
		}
		//////////////////////////////////////////////////////////////////////
		public void setC(){
			// Converts the clicks to diagram units with the same reverse formula as calcPos.
			if(n < NMAX){
				dd[n][0]=xuMode;						//xy: 0, uv: 1
				dd[n][1]=2;								//モード（円）
				dd[n][2]=(double)(xc[0]-x0)/(w1-x0-dx)*nx/10;			//座標値	
				dd[n][3]=(double)(y0-yc[0])/(y0-dy)*ny/10;
				dd[n][4]=(double)(xc[1]-x0)/(w1-x0-dx)*nx/10;			
				dd[n][5]=(double)(y0-yc[1])/(y0-dy)*ny/10;
				n++;
			}
			// The pending clicks are cleared even when the table is full.
			nc=0;
		}
		public void setL(){
			if(n < NMAX){
				dd[n][0]=xuMode;						//xy: 0, uv: 1
				dd[n][1]=1;								//モード（直線）
				dd[n][2]=(double)(xc[0]-x0)/(w1-x0-dx)*nx/10;			//座標値	
				dd[n][3]=(double)(y0-yc[0])/(y0-dy)*ny/10;
				dd[n][4]=(double)(xc[1]-x0)/(w1-x0-dx)*nx/10;			
				dd[n][5]=(double)(y0-yc[1])/(y0-dy)*ny/10;
				n++;
			}
			// The end point becomes the start of the next segment.
			xc[0]=xc[1]; 
			yc[0]=yc[1]; 
			nc=1;
		}
		public void setP(){
			if(n < NMAX){
				dd[n][0]=xuMode;					//xy: 0, uv: 1
				dd[n][1]=0;							//モード（点）
				dd[n][2]=(double)(xc[0]-x0)/(w1-x0-dx)*nx/10;			//座標値	
				dd[n][3]=(double)(y0-yc[0])/(y0-dy)*ny/10;
				n++;
			}
			nc=0;
		}
		///////////////////////////////////////////////////////////////////
		public void setRGBModel(){									//RGBモデルの色定数設定
			// Model 0 loads each primary's X, Y, Z as matrix columns; model 1 loads chromaticities
			// that sum to 1 per primary. The scale does not matter because xyz2rgb normalises by
			// the largest component.
			if(RGBModel==0){
				XR=0.412; YR=0.213; ZR=0.019;
				XG=0.358; YG=0.715; ZG=0.119;
				XB=0.180; YB=0.072; ZB=0.950;			
			}
			else{
				XR=0.640; YR=0.330; ZR=0.030;
				XG=0.300; YG=0.600; ZG=0.100;
				XB=0.150; YB=0.060; ZB=0.790;
			}
			// A zero w1b fails the size test in paint1 and forces a rebuild.
			w1b=0;		//グラフ再描画フラグ
		}
		//////////////////////////////////////////////////////////////////////
		public void xyz2rgb(double x, double y, double z){
				// Cramer's rule for M·(R,G,B)=(x,y,z), where M has the primaries as columns; dd is
				// det M and hides the figure table inside this method.
				double dd=XR*YG*ZB-XG*YR*ZB-XR*YB*ZG+XB*YR*ZG+XG*YB*ZR-XB*YG*ZR;
				R=(-XG*y*ZB+x*YG*ZB+XG*YB*z-XB*YG*z-x*YB*ZG+XB*y*ZG)/dd;
				G=(XR*y*ZB-x*YR*ZB-XR*YB*z+XB*YR*z+x*YB*ZR-XB*y*ZR)/dd;
				B=(XR*YG*z-XG*YR*z-XR*y*ZG+x*YR*ZG+XG*y*ZR-x*YG*ZR)/dd;
				// Out-of-range components are clamped to 0..1 before normalising.
				if(R < 0) R=0.0; 
				if(G < 0) G=0.0; 
				if(B < 0) B=0.0;
				if(R > 1) R=1.0; 
				if(G > 1) G=1.0; 
				if(B > 1) B=1.0;
				if(rgbMode==0){
					return;
				}
	   			// Divides by the largest component: (0.5, 0.25, 0) becomes (1, 0.5, 0), and all
	   			// zero stays black.
	   			double rgb0=Math.max(Math.max(R, G), B);
	   			if(rgb0 > 0){
	   				R/=rgb0;
	   				G/=rgb0;
	   				B/=rgb0;
	   			}
		}
		/**
		 * Also sets the outer applet's button tips; each panel's constructor calls it.
		 */
		public void setToolTipText(){
			btnP.setToolTipText("点（群）の入力");
			btnL.setToolTipText("直線（折線）の入力");
			btnC.setToolTipText("円の入力（中心と円上の１点）");
			btnD.setToolTipText("直前の入力図形の削除");
			btnClear.setToolTipText("全図形の削除");
			btnS1.setToolTipText("設定された係数に変更して uv色度図を表示");
			btnS2.setToolTipText("標準（初期）の係数に戻して uv色度図を表示");
			btnAr.setToolTipText("面積表示を絶対値 ＜－＞ ％ に切り替えて表示");
		}
 	}
}
