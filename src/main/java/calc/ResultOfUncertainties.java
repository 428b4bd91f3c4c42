/*
 * Holds the outcomes of one uncertainty calculation as value-error pairs, with flags choosing
 * which pair applies and marking a limit.
 */
package calc;

public class ResultOfUncertainties {
	
	public XDX normalError;
	public XDX extremeError;
	public XDX MCError;
	public XDX MCError_median;
	
	public boolean isLimit=false;
	public boolean isNonNumericUnc0=false;
	public boolean canUseNormalError=false;
	public boolean useNormalError=false;
	public boolean useMCError=true;
	
	/**
	 * constructor where no parameter is necessary
	 */
	public ResultOfUncertainties() {
		// Every pair starts at zero, with the Monte Carlo result selected.
		normalError = new XDX(0,0);
		extremeError = new XDX(0,0);
		MCError = new XDX(0,0);
		MCError_median = new XDX(0,0);
		canUseNormalError = false;
		useMCError = true;
		useNormalError = false;
		isLimit = false;
		isNonNumericUnc0 = false;
	}

}
