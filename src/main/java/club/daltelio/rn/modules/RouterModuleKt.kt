package club.daltelio.rn.modules
