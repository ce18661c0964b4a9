package club.daltelio.rn.update
