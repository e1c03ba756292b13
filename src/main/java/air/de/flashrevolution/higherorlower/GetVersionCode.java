package air.de.flashrevolution.higherorlower;

// This class has a main() method that prints the version code of this build.
public class GetVersionCode {
	public static void main(String argv[]) {
		// The printed value is the only output; tooling that reads it expects just this line.
		System.out.println("1.0.1");
	}
}
