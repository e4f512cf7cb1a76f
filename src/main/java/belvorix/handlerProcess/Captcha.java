/*
 * Serves a small JPEG image showing a four-character numeric challenge code. Both GET and POST go
 * to the same routine. It reads the code from the session attribute KAPTCHA_SESSION_KEY, or
 * generates and stores one when the attribute is absent or empty. Because an existing session code
 * is redrawn rather than replaced, repeated requests in one session show the same code.
 */
package belvorix.handlerProcess;

import belvorix.util.RuntimeExceptionHandler;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Captcha extends HttpServlet{

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		process(req,resp);
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		process(req,resp);
	}
	
	private void process(HttpServletRequest request, HttpServletResponse response){
		String rand=(String)request.getSession().getAttribute("KAPTCHA_SESSION_KEY");
		if(rand==null||rand.equals("")){
			// Only digits 1 to 9 are drawn, so a code is four of nine possible characters, for
			// example "4719".
			String str = "123456789";
			char ch[] = new char[4];
			Random random = new SecureRandom();
			for(int i=0;i<4;i++){
				ch[i] = str.charAt( random.nextInt(str.length()) );
			}
			rand = new String(ch);
			request.getSession().setAttribute("KAPTCHA_SESSION_KEY", rand);
		}
		if(rand==null||rand.equals("")){
		  return ;
		}
		// The drawing steps below read indices 0 to 3, so a value already in the session must have
		// at least four characters.
		char[] c = new char[rand.length()];
		for(int i = 0; i < rand.length(); i++){
			c[i] = rand.charAt(i);
		}
		
		// The canvas is 69 by 16 pixels. Each character gets its own x position, 10 px apart, and
		// a different baseline, so the digits sit at uneven heights.
		BufferedImage image = new BufferedImage(69, 16, BufferedImage.TYPE_INT_BGR);
		Graphics g = image.getGraphics();
		g.setColor(Color.GRAY);
		g.fillRect(0, 0, 69, 16);
		g.setColor(Color.WHITE);
		g.setFont(new Font("宋体", Font.BOLD, 14)); 
		g.drawString(c[0] + "", 10, 11);
		g.drawString(c[1] + "", 20, 13);
		g.drawString(c[2] + "", 30, 16);
		g.drawString(c[3] + "", 40, 12);
		g.dispose();
		
		response.setContentType("image/jpeg");
		ServletOutputStream out = null;
		// IO failures from the response stream or the encoder are rethrown unchecked, and the
		// stream is closed in finally whether or not encoding succeeded.
		try {
			out = response.getOutputStream();
			JPEGImageEncoder jpeg = JPEGCodec.createJPEGEncoder(out);
			jpeg.encode(image);
		}catch(IOException e){
			throw new RuntimeExceptionHandler(e);
		} finally{
			if(out!=null){
			   try {
				   out.close();
			    } catch (IOException e) {
				    throw new RuntimeExceptionHandler(e);
			    }
			}
		}
	}

}
