package com.zenrevio.globals;

/**
 * Memory figures of the running virtual machine.
 */
public class VomaMemoryInfo {

	/**
	 * @return the memory in use by the virtual machine, in MB
	 */
	public static long GetUsedVMMemory() {
		Runtime runtime = Runtime.getRuntime();
		return (runtime.totalMemory() - runtime.freeMemory()) / 1048576L;
	}
}
