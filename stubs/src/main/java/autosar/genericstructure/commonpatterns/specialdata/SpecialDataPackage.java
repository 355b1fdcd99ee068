package autosar.genericstructure.commonpatterns.specialdata;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.util.ExtendedMetaData;

import autosar.StandInPackage;

/**
 * Stand-in for the AUTOSAR special data package: <tt>Sdg</tt>, <tt>SdgContents</tt> and
 * <tt>Sd</tt>, whose text is kept in its mixed content.
 */
public class SpecialDataPackage extends StandInPackage {

	/**
	 * The registered package.
	 */
	public static final SpecialDataPackage eINSTANCE = new SpecialDataPackage();

	private SpecialDataPackage() {
		super("specialdata", "http://autosar.org/stand-in/specialdata");
		EClass sdg = createClass("Sdg", null);
		EClass sdgContents = createClass("SdgContents", null);
		EClass sd = createClass("Sd", null);
		createAttribute(sdg, "gid", EcorePackage.Literals.ESTRING, 1, null);
		createReference(sdg, "sdgContentsType", sdgContents, 1, true, null);
		createReference(sdgContents, "sdgs", sdg, -1, true, null);
		createReference(sdgContents, "sds", sd, -1, true, null);
		createAttribute(sd, "gid", EcorePackage.Literals.ESTRING, 1, null);
		EAttribute mixed = createAttribute(sd, "mixed", EcorePackage.Literals.EFEATURE_MAP_ENTRY, -1, null);
		ExtendedMetaData.INSTANCE.setContentKind(sd, ExtendedMetaData.MIXED_CONTENT);
		ExtendedMetaData.INSTANCE.setName(mixed, ":mixed");
		ExtendedMetaData.INSTANCE.setFeatureKind(mixed, ExtendedMetaData.ELEMENT_WILDCARD_FEATURE);
	}
}
