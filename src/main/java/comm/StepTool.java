/*
 * Computes BMI as kg over metres squared: 170 cm and 65 kg give about 22.5.
 */
package comm;

public class StepTool {

	public static float calBmiByNewMethod(int heightCm, int weightKg) {
		float m = heightCm / 100f;
		return weightKg / (m * m);
	}
}
