/*
 * Interface with five methods and no bodies; implementations decide how step counts are tracked
 * and displayed.
 */
package DE.allevel.ad.logo.dialog.comp;

public interface ProgressBarInterface 
{
	 public void nextStep(int AnzStep);
	 public void setSteps(int AnzSteps);	
	 public void lastStep();
	 public void showProgressBar();
	 public void nextStep();
}
