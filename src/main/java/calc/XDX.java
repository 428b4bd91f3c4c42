package calc;

/**
 * a value and its uncertainty
 */
public class XDX {
	public double x = 0;
	public double dx = 0;
	
	public XDX(double x, double dx) {
		this.x = x;
		this.dx = dx;
	}
}
