package autosar.genericstructure.commonpatterns.admindata;

import org.eclipse.emf.ecore.EClass;

import autosar.StandInPackage;
import autosar.genericstructure.commonpatterns.specialdata.SpecialDataPackage;

/**
 * Stand-in for the AUTOSAR admin data package: <tt>AdminData</tt> holding Sdgs.
 */
public class AdminDataPackage extends StandInPackage {

	/**
	 * The registered package.
	 */
	public static final AdminDataPackage eINSTANCE = new AdminDataPackage();

	/**
	 * The AdminData class.
	 */
	public final EClass adminData = createClass("AdminData", null);

	private AdminDataPackage() {
		super("admindata", "http://autosar.org/stand-in/admindata");
		createReference(adminData, "sdgs", SpecialDataPackage.eINSTANCE.getEClassifier("Sdg"), -1, true, null);
	}
}
