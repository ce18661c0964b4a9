package club.daltelio.rn
