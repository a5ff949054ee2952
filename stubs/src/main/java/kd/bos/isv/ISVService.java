// Stand-in for the host's kd.bos.isv.ISVService.
package kd.bos.isv;

public class ISVService {
}
