//アプレットのホスト（ブラウザ）の代わり：このホストで CIEXYZ2uv2 をアプレットとして起動する例
//ページの <param name="param0" value="0|1"> の値をコマンド行で受け取り、引数なしのコンストラクタで作った
//アプレットに AppletStub として渡し、init(), start() を呼んでフレームに表示する
//使用方法: java -cp target/classes examples/AppletHost.java 0|1
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;

import javax.swing.JFrame;

/**
 * Runs the CIEXYZ2uv2 applet without a browser, with main supplying the host. Its stub answers
 * only the "param0" parameter, which comes from the first argument or defaults to "0". The applet
 * is given the stub, initialized and started before the frame is shown.
 */
@SuppressWarnings("removal")
public class AppletHost{
	public static void main(String[] args){
		String param0=args.length>0 ? args[0] : "0";
		CIEXYZ2uv2 applet=new CIEXYZ2uv2();
		applet.setStub(new AppletStub(){
			public boolean isActive(){ return true; }
			public URL getDocumentBase(){ return null; }
			public URL getCodeBase(){ return null; }
			// Any other parameter name gets null.
			public String getParameter(String name){ return name.equals("param0") ? param0 : null; }
			public AppletContext getAppletContext(){ return null; }
			public void appletResize(int width, int height){ }
		});
		JFrame frame=new JFrame("AppletHost: CIEXYZ2uv2 (param0="+param0+")");
		frame.getContentPane().add(applet);
		// Height is 450 only for "0", so any other value, such as "1", gets 600.
		frame.setSize(750, param0.equals("0") ? 450 : 600);
		// The applet gets init and start before it is displayed.
		applet.init();
		applet.start();
		frame.setVisible(true);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}
}
