package H;

import androidx.lifecycle.k_2;

public interface e_2 extends k_2 {
  /**
   * Returns the c_2 held by this provider.
   */
  c_2 e();
}
